/*
 * Plays to name entry with a score of 1200, confirms the name and checks what was written to
 * record 1 of "tgstore", then has a second GameScreen load it. The record's 50 bytes are two
 * booleans, the first false to match autofire being turned off, then eight rows of 6 bytes each: a
 * 3-byte name, a stage byte and a short score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16: a confirmed name saves the table and the options to "tgstore"; the next start loads them. */
public class SavedDataTest {

    @Test
    public void confirmedNameSavesTableAndOptions() throws Exception {
        Handset.start();
        Handset.toMainMenu();
        Handset.autofireOff();
        Handset.toNameEntry(1200);
        // Four presses of '5' take name entry to state 20, by which time the store has been
        // written.
        for (int press = 0; press < 4; press++)
            Handset.press('5');
        assertEquals(20, Handset.num("screenState"));

        RecordStore store = RecordStore.openRecordStore("tgstore", false);
        byte[] record = store.getRecord(1);
        assertEquals(1, store.getNumRecords());
        assertEquals(50, record.length);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));
        assertFalse(data.readBoolean());
        assertTrue(data.readBoolean());
        // Rows of name, stage and score; 1200 ranks fourth.
        data.skipBytes(3 * 6);
        byte[] name = new byte[3];
        data.readFully(name);
        assertArrayEquals("AAA".getBytes(), name);
        assertEquals(1, data.readByte());
        assertEquals(1200, data.readShort());

        // The next start's GameScreen loads the store.
        GameScreen next = new GameScreen((TopGun2) Handset.midlet);
        // The first screen's in-memory tables are what the loaded copies must equal.
        Handset.call(next, "loadRecordStore");
        assertFalse((Boolean) Handset.get(next, "savedAutofireEnabled"));
        assertArrayEquals((short[]) Handset.get("highScores"), (short[]) Handset.get(next, "highScores"));
        assertArrayEquals((byte[]) Handset.get("highScoreStages"), (byte[]) Handset.get(next, "highScoreStages"));
        assertArrayEquals((byte[][]) Handset.get("highScoreNames"), (byte[][]) Handset.get(next, "highScoreNames"));
    }
}
