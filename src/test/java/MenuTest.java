/*
 * Starts the headless emulator and one GameView for the whole class, then exercises menu parts
 * directly. These are: the first screen's language and sound pages, a ScreenStack with a soft-key
 * button and a scrolling list, a scrolling TextBox, a one-item ScrollList2, a scene paused and
 * resumed before any music, and GameMenu's text table in five languages. The tests share GameState
 * statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.Headless;

/** The menus: pages, lists, text boxes and the text table, as the game builds them. */
@RunWith(Emulated.class)
public class MenuTest {
    /**
     * Shared by every test; building it sets up the GameState screen manager that the first test
     * reads.
     */
    private static GameView view;

    @BeforeClass
    public static void phone() {
        Headless.main(new String[] {"--quiet"});
        view = new GameView(null);
    }

    /**
     * Waits 250 ms, feeds the key mask for one tick, then 30 empty ticks so page transitions can
     * complete.
     */
    private static void keys(Screen screen, int keys) throws InterruptedException {
        Thread.sleep(250);
        screen.tick(keys);
        for (int i = 0; i < 30; i++) {
            screen.tick(0);
        }
    }

    @Test
    public void firstScreenAsksLanguageThenSoundThenShowsIntro() throws Exception {
        view.flushFrame();
        SplashScreen first = (SplashScreen) GameState.screenManager.getScreen();
        ScreenStack pages = SplashScreen.getMenu(first);
        assertEquals(0, pages.getCurrentIndex());
        keys(first, GameState.keyDown);
        Thread.sleep(250);
        // 256 is the key mask these tests use to confirm a choice.
        first.tick(256);
        first.tick(0);
        // Right after the confirm, language is still 6. It becomes 1 only after the further ticks
        // in keys().
        assertEquals("the language is set only once the list has slid out", 6, GameState.language);
        keys(first, 0);
        assertEquals(1, GameState.language);
        assertEquals(1, pages.getCurrentIndex());
        assertEquals("Sound on", GameState.mainMenu.getString(6));
        keys(first, 256);
        assertTrue(GameState.soundEnabled);
        // Confirming the sound page moves the manager to scenes[2].
        assertSame(GameState.scenes[2], GameState.screenManager.getScreen());
    }

    @Test
    public void softKeyRunsItsButtonAndFocusWraps() throws Exception {
        // The button's task goes to index 3. The list's items go to 2 and 1, and the list arms
        // first the item added last.
        ScreenStack stack = new ScreenStack();
        Listener page = new Listener();
        ScrollList list = new ScrollList(30, 10, 176, 220, GameState.graphics);
        TextLabel second = new TextLabel("Second", GameState.graphics, new IntArgTask(stack, 2));
        TextLabel first = new TextLabel("First", GameState.graphics, new IntArgTask(stack, 1));
        list.addChild(second);
        list.addChild(first);
        page.addChild(new ImageElement("/content/interface/soft_back.png", (short) 0, new IntArgTask(stack, 3)));
        page.addChild(list);
        stack.addScreen(page);
        for (int i = 1; i < 4; i++) {
            // Three blank screens so that indices 1 to 3 exist as targets.
            stack.addScreen(new Listener());
        }
        stack.startFirst();
        assertTrue(first.isArmed());
        // drawCurrent and enterCurrent move focus down and up here. Down from the last item wraps
        // to the first, and up wraps back.
        stack.drawCurrent();
        assertTrue(second.isArmed());
        assertFalse(first.isArmed());
        stack.drawCurrent();
        assertTrue("DOWN on the last item wraps to the first", first.isArmed());
        stack.enterCurrent();
        assertTrue(second.isArmed());
        // Key 0 runs the soft-key button; 30 advance calls let the move to screen 3 finish.
        stack.handleKey((short) 0);
        for (int i = 0; i < 30; i++) {
            stack.advance();
        }
        assertEquals(3, stack.getCurrentIndex());
    }

    @Test
    public void textPageScrollsWithUpAndDown() throws Exception {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("Line ").append(i).append('\n');
        }
        // 40 lines, more than the 220-pixel box can show at once, so there is something to scroll.
        TextBox box = new TextBox(GameState.graphics, text.toString(), 10, 30, 30, 176, 220);
        ScreenStack stack = new ScreenStack();
        Listener page = new Listener();
        page.addChild(box);
        stack.addScreen(page);
        stack.startFirst();
        // scrollOffset is private, so it is read by reflection.
        java.lang.reflect.Field offset = TextBox.class.getDeclaredField("scrollOffset");
        offset.setAccessible(true);
        stack.drawCurrent();
        stack.advance();
        assertTrue("DOWN shows the next page of text", offset.getInt(box) > 0);
        stack.enterCurrent();
        stack.advance();
        assertEquals("UP goes back", 0, offset.getInt(box));
    }

    @Test
    public void listOfOneOnAScreenTooShortForItsWindowDrawsNoBar() {
        // There are no asserts: the test passes if entering and updating a one-item list in a
        // 60-pixel window throws nothing.
        ScrollList2 list = new ScrollList2(35, 10, 20, 10, 176, 60, 10, GameState.graphics);
        list.addChild(new TextLabel("Only", GameState.graphics, new IntArgTask(new ScreenStack(), 1)));
        list.enter(new Listener());
        list.updateChildren();
    }

    @Test
    public void aPhonePauseBeforeAnyMusicPlaysResumesTheMenu() {
        // A fresh Renderer with sound on. Pausing and resuming scene 1 must not start playback
        // when nothing was playing.
        GameState.renderer = new Renderer();
        GameState.soundEnabled = true;
        GameState.scenes[1].onPause();
        GameState.scenes[1].onResume();
        assertFalse(GameState.renderer.isPlaying());
    }

    @Test
    public void textTableFollowsTheLanguage() {
        GameMenu menu = new GameMenu();
        String[] exit = {"Beenden", "Exit", "Quitter", "Esci", "Salir"};
        // Text ids that must exist in each of the five languages; id 5 is the word for exit.
        int[] ids = {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 26, 27, 28, 29,
            30, 31, 32, 33, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65,
            66, 67, 68, 69, 70, 71, 72, 73, 74, 76, 77, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92,
            93, 94, 96, 97, 98, 99, 100, 101, 102, 103, 104, 116};
        for (int language = 0; language < 5; language++) {
            menu.setLevel(language);
            assertEquals(exit[language], menu.getString(5));
            for (int i = 0; i < ids.length; i++) {
                assertNotNull("language " + language + " text " + ids[i], menu.getString(ids[i]));
            }
        }
        // 6 is the language value before the first screen's choice, and with it the table gives
        // the English text.
        menu.setLevel(6);
        assertEquals("before a language is chosen the texts are English", "Exit", menu.getString(5));
    }
}
