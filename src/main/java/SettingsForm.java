/*
 * Shows an MIDP form for entering player details, then returns to the game canvas when a command
 * is chosen. configure builds the fields and commands for one mode, marks the game as loading and
 * makes the form current. commandAction applies or discards the input, tears the form down and
 * switches back to the canvas. The two calls must alternate, because only commandAction removes
 * what configure adds. Results go into GameState fields, not return values.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class SettingsForm extends Form implements CommandListener {
    private MIDlet midlet = null;
    /**
     * Shown again after any command; commandAction casts it to GameView, so it must be one.
     */
    private Canvas returnCanvas = null;
    private TextField nameField;
    private String nameValue;
    private TextField secondField;
    private String secondValue;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Set by configure and read by commandAction to pick the validation branch; only modes 1, 4, 5
     * and 6 build fields.
     */
    private int mode;
    /**
     * Set to 1 once configure has shown the form, and to 0 after commandAction returns to the
     * canvas.
     */
    public int active = 0;

    public SettingsForm(MIDlet midlet, Canvas canvas) {
        // The title comes from menu string 2; fields and commands stay null until configure runs.
        super(GameState.mainMenu.getString(2));
        this.midlet = midlet;
        this.returnCanvas = canvas;
        this.nameValue = null;
        this.secondValue = null;
        this.okCommand = null;
        this.cancelCommand = null;
        this.active = 0;
    }

    public final void configure(int i) {
        // Raised here and lowered only at the end of commandAction.
        GameState.isLoading = true;
        this.mode = i;
        this.nameValue = GameState.playerName;
        this.secondValue = GameState.playerCountry;
        switch (this.mode) {
            // Modes 1 and 4 differ only in field length (10 against 30 characters) and in the menu
            // strings used for the note and the OK label; constraint 0 is TextField.ANY.
            case 1:
                this.nameField = new TextField(new StringBuffer().append(GameState.mainMenu.getString(32)).append(":").toString(), this.nameValue, 10, 0);
                this.secondField = new TextField(new StringBuffer().append(GameState.mainMenu.getString(33)).append(":").toString(), this.secondValue, 10, 0);
                super.append((String) null);
                super.append(this.nameField);
                super.append(this.secondField);
                super.append(GameState.mainMenu.getString(29));
                // Command type 4 is Command.OK and type 2 is Command.BACK; priorities 1 and 2 list
                // OK first.
                this.okCommand = new Command(GameState.mainMenu.getString(28), 4, 1);
                this.cancelCommand = new Command(GameState.mainMenu.getString(47), 2, 2);
                super.addCommand(this.okCommand);
                super.addCommand(this.cancelCommand);
                super.setCommandListener(this);
                break;
            case 4:
                this.nameField = new TextField(new StringBuffer().append(GameState.mainMenu.getString(32)).append(":").toString(), this.nameValue, 30, 0);
                this.secondField = new TextField(new StringBuffer().append(GameState.mainMenu.getString(33)).append(":").toString(), this.secondValue, 30, 0);
                super.append((String) null);
                super.append(this.nameField);
                super.append(this.secondField);
                super.append(GameState.mainMenu.getString(31));
                this.okCommand = new Command(GameState.mainMenu.getString(30), 4, 1);
                this.cancelCommand = new Command(GameState.mainMenu.getString(47), 2, 2);
                super.addCommand(this.okCommand);
                super.addCommand(this.cancelCommand);
                super.setCommandListener(this);
                break;
            case 5:
                // Modes 5 and 6 ask for an ID with constraint 3 (TextField.PHONENUMBER) and a
                // free-text code of up to 15 characters; mode 6 prefills the ID from defaultOwner
                // instead of playerId.
                this.nameField = new TextField(GameState.mainMenu.getString(97), GameState.playerId, 30, 3);
                this.secondField = new TextField(GameState.mainMenu.getString(98), GameState.playerCode, 15, 0);
                super.append(this.nameField);
                super.append(this.secondField);
                super.append(GameState.mainMenu.getString(91));
                this.okCommand = new Command(GameState.mainMenu.getString(96), 4, 1);
                this.cancelCommand = new Command(GameState.mainMenu.getString(47), 2, 2);
                super.addCommand(this.okCommand);
                super.addCommand(this.cancelCommand);
                super.setCommandListener(this);
                break;
            case 6:
                this.nameField = new TextField(GameState.mainMenu.getString(97), GameState.defaultOwner, 30, 3);
                this.secondField = new TextField(GameState.mainMenu.getString(98), GameState.playerCode, 15, 0);
                super.append(this.nameField);
                super.append(this.secondField);
                super.append(GameState.mainMenu.getString(91));
                this.okCommand = new Command(GameState.mainMenu.getString(96), 4, 1);
                this.cancelCommand = new Command(GameState.mainMenu.getString(47), 2, 2);
                super.addCommand(this.okCommand);
                super.addCommand(this.cancelCommand);
                super.setCommandListener(this);
                break;
        }
        // Avoids setting the display again when the form is already current.
        if (Display.getDisplay(this.midlet).getCurrent() != this) {
            Display.getDisplay(this.midlet).setCurrent(this);
        }
        this.active = 1;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any command other than OK, including the BACK command, counts as cancel and leaves
        // GameState untouched.
        if (command == this.okCommand) {
            switch (this.mode) {
                case 1:
                case 4:
                    // Both fields must hold non-blank text, and then the untrimmed strings are
                    // stored and saved. Otherwise name and country are set to null in GameState
                    // without saving.
                    if (this.nameField.getString().trim().length() > 0 && this.secondField.getString().trim().length() > 0) {
                        this.nameValue = this.nameField.getString();
                        this.secondValue = this.secondField.getString();
                        GameState.playerName = this.nameValue;
                        GameState.playerCountry = this.secondValue;
                        GameState.saveGameData();
                        break;
                    } else {
                        this.nameValue = "a";
                        this.secondValue = null;
                        GameState.playerName = null;
                        GameState.playerCountry = null;
                        break;
                    }
                case 5:
                case 6:
                    // Only the ID is checked, so the code may be empty; success sets smsSent, and
                    // this branch saves nothing to storage.
                    if (this.nameField.getString().trim().length() > 0) {
                        GameState.playerId = this.nameField.getString();
                        GameState.playerCode = this.secondField.getString();
                        GameState.smsSent = true;
                        break;
                    }
                    break;
            }
        } else {
            this.nameValue = null;
            this.secondValue = null;
        }
        // Teardown runs for every command, so the next configure starts from an empty form with no
        // commands.
        this.secondField = null;
        this.nameField = null;
        super.removeCommand(this.okCommand);
        super.removeCommand(this.cancelCommand);
        this.cancelCommand = null;
        this.okCommand = null;
        super.deleteAll();
        ((GameView) this.returnCanvas).resetKeys();
        if (Display.getDisplay(this.midlet).getCurrent() != this.returnCanvas) {
            Display.getDisplay(this.midlet).setCurrent(this.returnCanvas);
        }
        this.active = 0;
        // Ends the loading state begun in configure.
        GameState.isLoading = false;
    }
}
