/*
 * Holds the game's global state as static fields: player settings, graphics and canvas handles,
 * orientation-dependent key bits and fixed time tables. Settings persist as record 1 of the
 * "vrally" store; saveGameData writes them and loadGameData reads them back in exactly the same
 * field order. A separate "SMSGames" store keeps a leading count followed by name, time, type and
 * data entries, which the highscore methods read or rewrite as a whole. screenSize selects one of
 * three orientations: setOrientation remaps the key bits for it, and drawBackground and
 * drawMessage rotate their drawing to match. All persistence methods share the recordStore field.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameState {

    public static String playerName = "";
    public static String playerCountry = "";
    /**
     * Private and assigned only by loadGameData, which restores it from the settings record.
     */
    private static boolean isRegistered = false;
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = false;
    /**
     * Twelve rows of four values, the same number of rows as trackLengths and lapTimes have
     * entries.
     */
    public static final long[][] sectorTimes = new long[][]{{30783L, 18106L,
                25917L, 18138L}, {23653L, 24118L, 21696L, 22107L}, {36243L,
                36617L, 33931L, 35251L}, {28841L, 22823L, 25553L, 26910L}, {36815L,
                32135L, 32119L, 26453L}, {29254L, 28276L, 30143L, 25248L}, {21493L,
                22368L, 24104L, 16504L}, {41976L, 40977L, 32016L, 44237L}, {30681L,
                22223L, 34371L, 32779L}, {29664L, 25245L, 27931L, 26274L}, {25740L,
                17707L, 13168L, 23424L}, {29471L, 26268L, 30093L, 28025L}};
    public static final long[] trackLengths = new long[]{92944L, 91574L,
                142042L, 104127L, 127522L, 112921L, 84469L, 159206L, 120054L,
                109114L, 80039L, 113857L};
    /**
     * Twelve values, saved and loaded in index order as part of the settings record.
     */
    public static long[] lapTimes = new long[12];
    public static short unlockedTrack = 0;
    public static int language = 6;
    public static int selectedCar = 0;
    /**
     * Orientation mode 0, 1 or 2; set through setOrientation so the key bits and the shared
     * alignment values follow it.
     */
    public static short screenSize = 0;
    /**
     * Starts at Long.MAX_VALUE and is persisted with the other settings.
     */
    private static long bestTime = Long.MAX_VALUE;
    public static int effectsDetail = 2;
    public static boolean unlocked = false;
    public static boolean isPaused = false;
    public static int track;
    public static GameMenu mainMenu;
    public static Font font;
    public static Graphics graphics;
    public static Graphics3D graphics3D;
    public static Effect3D effect3D;
    public static int screenWidth;
    public static int screenHeight;
    public static Renderer renderer;
    public static Image backgroundImage;
    public static GameCanvas gameCanvas;
    public static CCMIDlet midlet;
    public static boolean isLoading = false;
    public static String message = "";
    public static short raceMode = 0;
    public static short stage = 0;
    /**
     * Same length as lapTimes; every slot starts at zero.
     */
    public static long[] timerValues = new long[]{0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                0L, 0L, 0L, 0L
            };
    public static ScreenManager screenManager;
    public static Screen[] scenes;
    public static int logoHeight = 50;
    /**
     * Direction and action key bits as currently mapped for screenSize; setOrientation rewrites
     * all of them except the two soft keys.
     */
    public static int keyLeft = GameCanvas.LEFT_PRESSED;
    public static int keyUp = GameCanvas.UP_PRESSED;
    public static int keyRight = GameCanvas.RIGHT_PRESSED;
    public static int keyDown = GameCanvas.DOWN_PRESSED;
    public static int keyGas = 4194304;
    public static int keyBrake = 8388608;
    public static int keyDownAlt = 1048576;
    public static int keyUpAlt = 2097152;
    /**
     * These two bits equal 0x4000 and 0x2000, the bits PurchaseScreen reads as its yes and no
     * answers.
     */
    public static int keyLeftSoft = 16384;
    public static int keyRightSoft = 8192;
    /**
     * Every persistence method opens its store into this one field and sets it back to null after
     * closing, so those calls must not overlap.
     */
    private static RecordStore recordStore = null;
    public static String playerId = "";
    public static String playerCode = "";
    public static boolean smsSent = false;
    public static boolean musicEnabled = false;
    public static boolean hintsEnabled = false;
    /**
     * Cached entry count, updated by addHighscore and removeHighscore; getHighscoreCount reads the
     * store instead of this field.
     */
    public static int highscoreCount = 0;
    public static long frameTimeLimit = 120000L;
    public static String defaultTime = "02:00:00";
    public static String defaultOwner = "noone";
    /**
     * Result of the most recent isBluetoothAvailable probe.
     */
    public static boolean bluetoothAvailable = false;

    /**
     * Probes for the optional Bluetooth API by class name on each call. Throwable is caught
     * because a missing optional package can raise errors, not only ClassNotFoundException.
     */
    public static boolean isBluetoothAvailable() {
        try {
            Class.forName("javax.bluetooth.LocalDevice");
            bluetoothAvailable = true;
        } catch (Throwable e) {
            bluetoothAvailable = false;
        }
        return bluetoothAvailable;
    }

    /**
     * Restores the settings in the order saveGameData writes them: name and country as UTF, three
     * booleans, the twelve lapTimes, unlockedTrack, language, selectedCar, screenSize, two
     * booleans, bestTime, effectsDetail and unlocked. A missing store or a short record returns
     * early, keeping the fields already read and the current values for the rest.
     */
    public static void loadGameData() {
        try {
            // This first open-and-close only probes the store; its failure is ignored, and the
            // next open fails the same way and returns.
            recordStore = RecordStore.openRecordStore("vrally", false);
            recordStore.closeRecordStore();
        } catch (RecordStoreException recordstoreexception) {
        }
        try {
            recordStore = RecordStore.openRecordStore("vrally", false);
            byte[] record = recordStore.getRecord(1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            playerName = datainputstream.readUTF();
            playerCountry = datainputstream.readUTF();
            isRegistered = datainputstream.readBoolean();
            soundEnabled = datainputstream.readBoolean();
            vibrationEnabled = datainputstream.readBoolean();
            for (int i = 0; i < lapTimes.length; i++) {
                lapTimes[i] = datainputstream.readLong();
            }
            unlockedTrack = datainputstream.readShort();
            language = datainputstream.readInt();
            selectedCar = datainputstream.readInt();
            screenSize = datainputstream.readShort();
            // Applied as soon as it is read, so the key mapping follows the saved orientation.
            setOrientation(screenSize);
            musicEnabled = datainputstream.readBoolean();
            hintsEnabled = datainputstream.readBoolean();
            bestTime = datainputstream.readLong();
            effectsDetail = datainputstream.readInt();
            unlocked = datainputstream.readBoolean();
            datainputstream.close();
            bytearrayinputstream.close();
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (RecordStoreException recordstoreexception) {
            return;
        } catch (IOException ioexception) {
            return;
        } finally {
            // A failed read leaves the store open; a read that went through has closed it already.
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception) {
            }
            recordStore = null;
        }
    }

    /**
     * Writes every setting into a fresh buffer and stores it as record 1 of "vrally", creating the
     * store when needed; the field order must stay identical to loadGameData.
     */
    public static void saveGameData() {
        DataOutputStream dataoutputstream = null;
        ByteArrayOutputStream bytearrayoutputstream = null;
        try {
            recordStore = RecordStore.openRecordStore("vrally", true);
        } catch (RecordStoreException recordstoreexception) {
        }
        try {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeUTF(playerName);
            dataoutputstream.writeUTF(playerCountry);
            dataoutputstream.writeBoolean(isRegistered);
            dataoutputstream.writeBoolean(soundEnabled);
            dataoutputstream.writeBoolean(vibrationEnabled);
            for (int i = 0; i < lapTimes.length; i++) {
                dataoutputstream.writeLong(lapTimes[i]);
            }
            dataoutputstream.writeShort(unlockedTrack);
            dataoutputstream.writeInt(language);
            dataoutputstream.writeInt(selectedCar);
            dataoutputstream.writeShort(screenSize);
            dataoutputstream.writeBoolean(musicEnabled);
            dataoutputstream.writeBoolean(hintsEnabled);
            dataoutputstream.writeLong(bestTime);
            dataoutputstream.writeInt(effectsDetail);
            dataoutputstream.writeBoolean(unlocked);
            dataoutputstream.close();
            bytearrayoutputstream.close();
            try {
                // setRecord throws when record 1 doesn't exist yet. On a new store, addRecord then
                // creates it, because RMS numbers the first record 1.
                recordStore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            } catch (RecordStoreException recordstoreexception) {
                recordStore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            }
            recordStore.closeRecordStore();
            recordStore = null;
            return;
        } catch (IOException ex) {
            return;
        } catch (RecordStoreException recordstoreexception) {
            return;
        }
    }

    /**
     * Appends one entry after the existing ones, so entries stay in the order added with no
     * sorting. When "SMSGames" doesn't exist yet, it is created with a record holding count 1 and
     * the entry. Otherwise every stored entry is copied behind count + 1, the new entry is added
     * last, and record 1 is replaced. With two stored entries, the rewritten record starts with 3
     * and highscoreCount becomes 3.
     */
    public static void addHighscore(String entryName, long entryTime, byte entryType, String entryData) {
        try {
            recordStore = RecordStore.openRecordStore("SMSGames", false);
        } catch (RecordStoreException recordstoreexception) {
            try {
                recordStore = RecordStore.openRecordStore("SMSGames", true);
            } catch (RecordStoreException ex) {
                return;
            }
            // record 1 holds the entry count followed by the entries
            try {
                DataOutputStream dataoutputstream = null;
                ByteArrayOutputStream bytearrayoutputstream = null;
                bytearrayoutputstream = new ByteArrayOutputStream();
                dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                dataoutputstream.writeInt(1);
                dataoutputstream.writeUTF(entryName);
                dataoutputstream.writeLong(entryTime);
                dataoutputstream.writeByte(entryType);
                dataoutputstream.writeUTF(entryData);
                dataoutputstream.close();
                bytearrayoutputstream.close();
                recordStore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
                recordStore.closeRecordStore();
                recordStore = null;
                highscoreCount = 1;
                return;
            } catch (RecordStoreException ex) {
            } catch (IOException ioexception) {
            }
        }
        try {
            DataInputStream datainputstream = null;
            DataOutputStream dataoutputstream = null;
            ByteArrayInputStream bytearrayinputstream = null;
            ByteArrayOutputStream bytearrayoutputstream = null;
            byte[] record = recordStore.getRecord(1);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            int count = datainputstream.readInt();
            String name;
            long time;
            byte type;
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // count + 1 is known before copying, so it can lead the same buffer the entries go
            // into.
            dataoutputstream.writeInt(count + 1);
            // Entries have no fixed size: each is read field by field (UTF name, long time, byte
            // type, UTF data) to find where the next one starts.
            for (int j = 0; j < count; j++) {
                name = datainputstream.readUTF();
                time = datainputstream.readLong();
                type = datainputstream.readByte();
                String data = datainputstream.readUTF();
                dataoutputstream.writeUTF(name);
                dataoutputstream.writeLong(time);
                dataoutputstream.writeByte(type);
                dataoutputstream.writeUTF(data);
            }
            dataoutputstream.writeUTF(entryName);
            dataoutputstream.writeLong(entryTime);
            dataoutputstream.writeByte(entryType);
            dataoutputstream.writeUTF(entryData);
            dataoutputstream.close();
            bytearrayoutputstream.close();
            recordStore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            recordStore.closeRecordStore();
            recordStore = null;
            highscoreCount = count + 1;
            return;
        } catch (IOException ioexception) {
            return;
        } catch (RecordStoreException recordstoreexception) {
            return;
        }
    }

    /**
     * Reads only the leading count of record 1, returning 0 when the store is missing or
     * unreadable; it doesn't update highscoreCount.
     */
    public static int getHighscoreCount() {
        try {
            recordStore = RecordStore.openRecordStore("SMSGames", false);
        } catch (RecordStoreException recordstoreexception) {
            return 0;
        }
        try {
            DataInputStream datainputstream = null;
            ByteArrayInputStream bytearrayinputstream = null;
            byte[] record = recordStore.getRecord(1);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            int count = datainputstream.readInt();
            recordStore.closeRecordStore();
            recordStore = null;
            return count;
        } catch (IOException ioexception) {
            return 0;
        } catch (RecordStoreException recordstoreexception) {
        }
        return 0;
    }

    /**
     * Returns the entry at index i, counting from 0, as its name, time, type and data, or null
     * when the store or its record can't be read.
     */
    public static String[] getHighscore(int i) {
        try {
            recordStore = RecordStore.openRecordStore("SMSGames", false);
            // getRecord hands back the bytes, so the store is closed before any parsing starts.
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            recordStore.closeRecordStore();
            recordStore = null;
            datainputstream.readInt();
            String[] entry = new String[4];
            // Entries 0 to i are read in turn, each overwriting the array, so i = 2 takes three
            // passes and returns the third entry. An i past the last entry hits the end of the
            // data and returns null, and a negative i returns four nulls.
            for (int j = 0; j <= i; j++) {
                entry[0] = datainputstream.readUTF();
                entry[1] = String.valueOf(datainputstream.readLong());
                entry[2] = String.valueOf(datainputstream.readByte());
                entry[3] = datainputstream.readUTF();
            }
            return entry;
        } catch (IOException ioexception) {
            return null;
        } catch (RecordStoreException recordstoreexception) {
            return null;
        }
    }

    /**
     * Rewrites record 1 without the entry at index i, keeping the others in their order. With
     * count 3 and i = 1, entries 0 and 2 remain and the count becomes 2. An i outside 0 to count -
     * 1 matches no entry, so the record is rewritten unchanged.
     */
    public static void removeHighscore(int i) {
        try {
            recordStore = RecordStore.openRecordStore("SMSGames", false);
        } catch (RecordStoreException recordstoreexception) {
            return;
        }
        try {
            DataInputStream datainputstream = null;
            DataOutputStream entryStream = null;
            ByteArrayInputStream bytearrayinputstream = null;
            ByteArrayOutputStream entryBytes = null;
            byte[] record = recordStore.getRecord(1);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            int count = datainputstream.readInt();
            String name;
            long time;
            byte type;
            // Number of entries kept, known only after the loop; that is why kept entries are
            // gathered in their own buffer first.
            int k = 0;
            entryBytes = new ByteArrayOutputStream();
            entryStream = new DataOutputStream(entryBytes);
            for (int entry = 0; entry < count; entry++) {
                name = datainputstream.readUTF();
                time = datainputstream.readLong();
                type = datainputstream.readByte();
                String data = datainputstream.readUTF();
                if (entry != i) {
                    entryStream.writeUTF(name);
                    entryStream.writeLong(time);
                    entryStream.writeByte(type);
                    entryStream.writeUTF(data);
                    k++;
                }
            }
            entryStream.close();
            entryBytes.close();
            // the remaining entries are written behind the new count
            DataOutputStream dataoutputstream = null;
            ByteArrayOutputStream bytearrayoutputstream = null;
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(k);
            highscoreCount = k;
            dataoutputstream.write(entryBytes.toByteArray());
            dataoutputstream.close();
            bytearrayoutputstream.close();
            recordStore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (IOException exception) {
            return;
        } catch (RecordStoreException recordstoreexception) {
            return;
        }
    }

    /**
     * Draws backgroundImage centred in the current orientation, then flushes the canvas. In modes
     * 1 and 2 the image turns a quarter turn, so its height spans the screen width. A 320 by 240
     * image on a 240 by 320 screen lands at 120 - 120 and 160 - 160, that is 0, 0. Any other
     * screenSize only flushes.
     */
    public static void drawBackground() {
        switch (screenSize) {
            case 0:
                // Anchor 3 is HCENTER | VCENTER, so the given point is the image centre.
                graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
                break;
            case 1:
                // Anchor 0 puts the rotated region's top-left corner at the computed point.
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_ROT90, (screenWidth >> 1) - (backgroundImage.getHeight() >> 1), (screenHeight >> 1) - (backgroundImage.getWidth() >> 1), 0);
                break;
            case 2:
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_ROT270, (screenWidth >> 1) - (backgroundImage.getHeight() >> 1), (screenHeight >> 1) - (backgroundImage.getWidth() >> 1), 0);
                break;
        }
        gameCanvas.flushGraphics();
    }

    /**
     * Redraws the background as drawBackground does, writes s over it and remembers it in message.
     * The text is centred by half of font.stringWidth(s): along x in mode 0, and along y in modes
     * 1 and 2, subtracted in mode 1 and added in mode 2 for the two opposite rotations.
     */
    public static void drawMessage(String s) {
        message = s;
        TextRenderer.selectLine(4);
        switch (screenSize) {
            case 0:
                graphics.drawImage(backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);
                TextRenderer.drawLeft(s, screenWidth / 2 - font.stringWidth(s) / 2, font.getHeight());
                break;
            case 1:
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_ROT90, (screenWidth >> 1) - (backgroundImage.getHeight() >> 1), (screenHeight >> 1) - (backgroundImage.getWidth() >> 1), 0);
                TextRenderer.drawCenter(s, screenWidth - (font.getHeight() << 1), screenHeight / 2 - font.stringWidth(s) / 2);
                break;
            case 2:
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), Sprite.TRANS_ROT270, (screenWidth >> 1) - (backgroundImage.getHeight() >> 1), (screenHeight >> 1) - (backgroundImage.getWidth() >> 1), 0);
                TextRenderer.drawRight(s, font.getHeight(), screenHeight / 2 + font.stringWidth(s) / 2);
                break;
        }
        gameCanvas.flushGraphics();
    }

    /**
     * Stores the mode in screenSize, ScreenStack.textAlign and SharedState.sharedValue, then
     * remaps the key bits. Mode 1 turns the arrows a quarter turn, so the up bit serves as
     * keyLeft, and swaps gas and brake. Mode 2 turns them the other way and swaps the two
     * alternate bits. Other modes are stored but keep the current key bits.
     */
    public static void setOrientation(short mode) {
        ScreenStack.textAlign = mode;
        SharedState.sharedValue = mode;
        screenSize = mode;
        switch (mode) {
            case 0:
                keyLeft = GameCanvas.LEFT_PRESSED;
                keyUp = GameCanvas.UP_PRESSED;
                keyRight = GameCanvas.RIGHT_PRESSED;
                keyDown = GameCanvas.DOWN_PRESSED;
                keyGas = 4194304;
                keyBrake = 8388608;
                keyDownAlt = 1048576;
                keyUpAlt = 2097152;
                break;
            case 1:
                keyLeft = GameCanvas.UP_PRESSED;
                keyUp = GameCanvas.RIGHT_PRESSED;
                keyRight = GameCanvas.DOWN_PRESSED;
                keyDown = GameCanvas.LEFT_PRESSED;
                keyGas = 8388608;
                keyBrake = 4194304;
                keyDownAlt = 1048576;
                keyUpAlt = 2097152;
                break;
            case 2:
                keyLeft = GameCanvas.DOWN_PRESSED;
                keyUp = GameCanvas.LEFT_PRESSED;
                keyRight = GameCanvas.UP_PRESSED;
                keyDown = GameCanvas.RIGHT_PRESSED;
                keyGas = 4194304;
                keyBrake = 8388608;
                keyDownAlt = 2097152;
                keyUpAlt = 1048576;
                break;
        }
    }

    /**
     * Steering and brake force depend on LevelLoader.difficulty; engine force and friction depend
     * on selectedCar. Values outside 0 to 3 leave the earlier settings unchanged.
     */
    public static void applyDifficultySettings() {
        // Difficulty 0, 1 and 2 raise SoftBody.defaultHalf (0.1, 0.25, 0.5) and Car.maxDrift (0.35
        // to 0.4) together; any other value, 3 included, keeps the values already set.
        switch (LevelLoader.difficulty) {
            case 0:
                SoftBody.defaultHalf = 0.1F;
                Car.maxDrift = 0.35F;
                break;
            case 1:
                SoftBody.defaultHalf = 0.25F;
                Car.maxDrift = 0.375F;
                break;
            case 2:
                SoftBody.defaultHalf = 0.5F;
                Car.maxDrift = 0.4F;
                break;
        }
        // Cars 0 to 3 raise Car.maxSteer by 0.05 each, starting at 0.35; steerRate is 0.007,
        // 0.006, 0.008 and 0.008.
        switch (selectedCar) {
            case 0:
                Car.maxSteer = 0.35F;
                Car.steerRate = 0.007F;
                break;
            case 1:
                Car.maxSteer = 0.4F;
                Car.steerRate = 0.006F;
                break;
            case 2:
                Car.maxSteer = 0.45F;
                Car.steerRate = 0.008F;
                break;
            case 3:
                Car.maxSteer = 0.5F;
                Car.steerRate = 0.008F;
                break;
        }
    }
}
