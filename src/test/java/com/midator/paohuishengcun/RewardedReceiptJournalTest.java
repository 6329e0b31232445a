/*
 * Plain JUnit tests of RewardedReceiptJournal over an in-memory Storage. The journal keeps one
 * request id and its state and saves both through write. A second journal built on the same
 * storage reads them back, as after a restart.
 */
package com.midator.paohuishengcun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RewardedReceiptJournalTest {
    /** Preferences in memory; a failing one refuses every write. */
    private static final class MemoryStorage implements RewardedReceiptJournal.Storage {
        /**
         * An empty storage: no request id and the unknown state, the same state acknowledge leaves
         * behind.
         */
        String requestId = "";
        String state = "rewarded_unknown";
        boolean failing;

        @Override public String readRequestId() { return requestId; }
        @Override public String readState() { return state; }

        @Override public boolean write(String requestId, String state) {
            if (failing) return false;
            this.requestId = requestId;
            this.state = state;
            return true;
        }
    }

    @Test
    public void aRewardStaysUntilAcknowledged() {
        MemoryStorage storage = new MemoryStorage();
        RewardedReceiptJournal journal = new RewardedReceiptJournal(storage);
        // begin refuses an empty id and also a second begin while r1 is open. result reads a
        // pending id as pending when its second argument is true, and as interrupted when it is
        // false.
        assertThrows(IllegalArgumentException.class, () -> journal.begin(""));
        journal.begin("r1");
        assertThrows(IllegalStateException.class, () -> journal.begin("r1"));
        assertEquals("rewarded_pending", journal.result("r1", true));
        assertEquals("rewarded_interrupted", journal.result("r1", false));

        // A reward succeeds once, and only for the id that was begun. After it, finish and cancel
        // leave the reward in place, as a fresh journal on the same storage shows.
        assertTrue(journal.reward("r1"));
        assertFalse(journal.reward("r1"));
        assertFalse(journal.reward("other"));
        journal.finish("r1", "rewarded_closed");
        journal.cancel("r1");
        assertEquals("rewarded", new RewardedReceiptJournal(storage).result("r1", false));
        // An unacknowledged reward blocks a new begin until acknowledge clears the journal to the
        // unknown state.
        assertThrows(IllegalStateException.class, () -> journal.begin("r2"));

        journal.acknowledge("r1");
        assertEquals("rewarded_unknown", journal.result("r1", false));
        journal.begin("r2");
        // A reward that arrives after finish still counts, unlike one after cancel in the next
        // test.
        journal.finish("r2", "rewarded_closed");
        assertTrue(journal.reward("r2"));
    }

    @Test
    public void aCancellationWinsOverALaterFinishOrReward() {
        MemoryStorage storage = new MemoryStorage();
        RewardedReceiptJournal journal = new RewardedReceiptJournal(storage);
        journal.begin("r1");
        journal.cancel("r1");
        journal.finish("r1", "rewarded_closed");
        assertFalse(journal.reward("r1"));
        assertEquals("rewarded_cancelled", journal.result("r1", false));
        assertEquals("rewarded_cancelled", new RewardedReceiptJournal(storage).result("r1", false));
    }

    @Test
    public void aFailedWriteThrowsAndChangesNothing() {
        MemoryStorage storage = new MemoryStorage();
        RewardedReceiptJournal journal = new RewardedReceiptJournal(storage);
        journal.begin("r1");
        storage.failing = true;
        // With writes refused, each change throws IllegalStateException and leaves the journal as
        // it was. Once writes work again, the reward goes through.
        assertThrows(IllegalStateException.class, () -> journal.cancel("r1"));
        assertThrows(IllegalStateException.class, () -> journal.reward("r1"));
        assertThrows(IllegalStateException.class, () -> journal.begin("r2"));
        assertEquals("rewarded_pending", journal.result("r1", true));
        assertEquals("rewarded_unknown", journal.result("r2", true));

        storage.failing = false;
        assertTrue(journal.reward("r1"));
    }
}
