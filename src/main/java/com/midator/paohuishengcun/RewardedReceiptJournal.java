/*
 * Tracks one rewarded-ad request through persisted states, so a granted reward survives restarts
 * until the game acknowledges it. The constructor reloads the request ID and state from Storage.
 * begin marks a request pending and reward moves it to rewarded. finish and cancel record other
 * outcomes, result reports the state, and acknowledge clears it. Every change goes through
 * persist, which updates memory only after Storage.write succeeds.
 */
package com.midator.paohuishengcun;

final class RewardedReceiptJournal {
    interface Storage {
        String readRequestId();
        String readState();
        boolean write(String requestId, String state);
    }

    private final Storage storage;
    private String requestId;
    private String state;
    /**
     * Kept apart from state and restored only from a stored cancelled state, so reward and finish
     * ignore the request once it is cancelled.
     */
    private boolean cancelled;

    RewardedReceiptJournal(Storage storage) {
        this.storage = storage;
        this.requestId = storage.readRequestId();
        this.state = storage.readState();
        this.cancelled = "rewarded_cancelled".equals(state);
    }

    synchronized void begin(String adRequestId) {
        if (adRequestId.isEmpty()) throw new IllegalArgumentException("An ad request ID is required.");
        if (adRequestId.equals(requestId)) throw new IllegalStateException("This ad request already exists; recover its result first.");
        // An unacknowledged reward blocks any new request, so the reward cannot be overwritten
        // before the game saves it.
        if ("rewarded".equals(state)) throw new IllegalStateException("Save and acknowledge the previous ad reward first.");
        persist(adRequestId, "rewarded_pending");
        cancelled = false;
    }

    synchronized boolean reward(String adRequestId) {
        if (!adRequestId.equals(requestId) || cancelled) return false;
        if ("rewarded_pending".equals(state) || "rewarded_closed".equals(state)) {
            persist(adRequestId, "rewarded");
            return true;
        }
        return false;
    }

    synchronized void finish(String adRequestId, String newState) {
        if (!adRequestId.equals(requestId) || "rewarded".equals(state) || cancelled) return;
        persist(adRequestId, newState);
    }

    synchronized void cancel(String adRequestId) {
        if (!adRequestId.equals(requestId) || "rewarded".equals(state)) return;
        persist(adRequestId, "rewarded_cancelled");
        cancelled = true;
    }

    synchronized String result(String adRequestId, boolean adCurrentlyOpen) {
        if (adRequestId.isEmpty() || !adRequestId.equals(requestId)) return "rewarded_unknown";
        // A cancellation never downgrades a receipt that has already persisted a reward.
        if (cancelled && !"rewarded".equals(state)) return "rewarded_cancelled";
        // A pending request with no ad open is reported as interrupted, while the stored state
        // stays pending.
        if ("rewarded_pending".equals(state) && !adCurrentlyOpen) return "rewarded_interrupted";
        return state;
    }

    synchronized void acknowledge(String adRequestId) {
        if (adRequestId.equals(requestId)) {
            persist("", "rewarded_unknown");
        }
    }

    private void persist(String requestId, String state) {
        if (!storage.write(requestId, state)) {
            throw new IllegalStateException("广告结果保存失败，请保留当前页面并稍后重试。");
        }
        this.requestId = requestId;
        this.state = state;
    }
}
