/*
 * Base class for promo code backends: a subclass implements the five abstract operations and
 * reports each outcome by calling one of the protected success or failure hooks. Each hook posts a
 * Runnable to a Handler bound to the main looper, and that Runnable calls a private raise method.
 * The raise method loops over the listener list for that result kind, so listener callbacks run on
 * the main thread whichever thread the subclass reports from. Listeners are kept per kind in lists
 * that the register and unregister methods edit and the raise loops read.
 */
package com.dordario.promocode;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractPromoCodeProvider {

    /**
     * Set once by the constructor through the private setter and only read afterwards.
     */
    private String gameId;
    /**
     * Bound to the main looper of the given context; every hook posts through it, so all listener
     * callbacks run on the main thread.
     */
    private Handler mainHandler;

    /**
     * One list per listener kind, called in the order listeners were registered; package-private,
     * so code in the same package can reach them directly.
     */
    ArrayList<PromoCodeQueryListener> promoCodeQueryListeners = new ArrayList();
    ArrayList<PromoCodeRedeemListener> promoCodeRedeemListeners = new ArrayList();
    ArrayList<PromoCodeRewardListener> promoCodeRewardListeners = new ArrayList();
    ArrayList<PromoCodeRedeemStatusListener> promoCodeRedeemStatusListeners = new ArrayList();
    ArrayList<PromoCodeGetGiftsListener> promoCodeGetGiftsListeners = new ArrayList();

    /**
     * The context is used only to get its main looper and is not kept in a field.
     */
    protected AbstractPromoCodeProvider(Context context, String gameId) {
        setGameId(gameId);
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * No null or duplicate check: a listener added twice is called twice per event, and a null
     * entry would throw when an event is raised.
     */
    public void registerPromoCodeQueryListener(PromoCodeQueryListener promoCodeQueryListener) {
        this.promoCodeQueryListeners.add(promoCodeQueryListener);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener registered twice needs two
     * calls; it does nothing if the listener is absent.
     */
    public void unRegisterPromoCodeQueryListener(PromoCodeQueryListener promoCodeQueryListener) {
        this.promoCodeQueryListeners.remove(promoCodeQueryListener);
    }

    public void registerPromoCodeRedeemListener(PromoCodeRedeemListener promoCodeRedeemListener) {
        this.promoCodeRedeemListeners.add(promoCodeRedeemListener);
    }

    public void unRegisterPromoCodeRedeemListener(PromoCodeRedeemListener promoCodeRedeemListener) {
        this.promoCodeRedeemListeners.remove(promoCodeRedeemListener);
    }

    public void registerPromoCodeRewardListener(PromoCodeRewardListener promoCodeRewardListener) {
        this.promoCodeRewardListeners.add(promoCodeRewardListener);
    }

    public void unRegisterPromoCodeRewardListener(PromoCodeRewardListener promoCodeRewardListener) {
        this.promoCodeRewardListeners.remove(promoCodeRewardListener);
    }

    public void registerPromoCodeRedeemStatusListener(PromoCodeRedeemStatusListener promoCodeRedeemStatusListener) {
        this.promoCodeRedeemStatusListeners.add(promoCodeRedeemStatusListener);
    }

    public void unRegisterPromoCodeRedeemStatusListener(PromoCodeRedeemStatusListener promoCodeRedeemStatusListener) {
        this.promoCodeRedeemStatusListeners.remove(promoCodeRedeemStatusListener);
    }

    public void registerPromoCodeGetGiftsListener(PromoCodeGetGiftsListener promoCodeGetGiftsListener) {
        this.promoCodeGetGiftsListeners.add(promoCodeGetGiftsListener);
    }

    public void unRegisterPromoCodeGetGiftsListener(PromoCodeGetGiftsListener promoCodeGetGiftsListener) {
        this.promoCodeGetGiftsListeners.remove(promoCodeGetGiftsListener);
    }

    private void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Parameters are final so the anonymous Runnable can capture them; post returns at once and
     * delivery happens later on the main looper, so the subclass is not blocked by listener work.
     */
    protected void onPromoCodeQuerySuccess(final String promocode, final String userId) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raisePromoCodeQuerySucceeded(promocode, userId);
            }
        });

    }

    protected void onPromoCodeQueryFailed(final String error, final String userId) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raisePromoCodeQueryFailed(error, userId);
            }
        });

    }

    /**
     * promoCodeType arrives as an int here, unlike the PromoCodeType parameter of queryPromoCode,
     * and is handed to listeners unchanged along with the gifts object.
     */
    protected void onRedeemSuccess(final JSONObject gifts, final int promoCodeType, final String userId, final String promoCode) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseRedeemSucceeded(gifts, promoCodeType, userId, promoCode);
            }
        });

    }

    protected void onRedeemFailed(final String error, final String userId) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseRedeemFailed(error, userId);
            }
        });

    }

    /**
     * Feeds the reward listener list; the rewards array reaches each listener as the same
     * reference, not a copy.
     */
    protected void onRewardSuccess(final JSONArray rewards) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseRewardSucceeded(rewards);
            }
        });

    }

    protected void onRewardFailed(final String error) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseRewardFailed(error);
            }
        });

    }

    /**
     * The redeem status object is shared by reference with every redeem status listener in turn.
     */
    protected void onRedeemStatusSuccess(final JSONObject redeemStatus) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseRedeemStatusSucceeded(redeemStatus);
            }
        });

    }

    protected void onRedeemStatusFailed(final String error) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseRedeemStatusFailed(error);
            }
        });

    }

    /**
     * Like the other hooks, an event raised when the list is empty is simply dropped; nothing
     * queues it for listeners registered later.
     */
    protected void onGetGiftsSuccess(final JSONArray giftsArray) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseGetGiftsSucceeded(giftsArray);
            }
        });

    }

    protected void onGetGiftsFailed(final String error) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                raiseGetGiftsFailed(error);
            }
        });

    }

    /**
     * Runs on the main thread from the posted Runnable; a listener that registers or unregisters a
     * query listener from inside this loop changes the list mid-iteration, and the ArrayList
     * iterator then throws ConcurrentModificationException.
     */
    private void raisePromoCodeQuerySucceeded(String promocode, String userId) {
        for (PromoCodeQueryListener pcql : promoCodeQueryListeners) {
            pcql.onPromoCodeQuerySucceeded(promocode, userId);
        }
    }

    private void raisePromoCodeQueryFailed(String error, String userId) {
        for (PromoCodeQueryListener pcql : promoCodeQueryListeners) {
            pcql.onPromocodeQueryFailed(error, userId);
        }
    }

    /**
     * Passes all four values through to each redeem listener in registration order; an exception
     * from one listener stops the loop, so the later listeners are skipped.
     */
    private void raiseRedeemSucceeded(JSONObject gifts, int promoCodeType, String userId, String promoCode) {
        for (PromoCodeRedeemListener pcrl : promoCodeRedeemListeners) {
            pcrl.onRedeemSucceeded(gifts, promoCodeType, userId, promoCode);
        }
    }

    private void raiseRedeemFailed(String error, String userId) {
        for (PromoCodeRedeemListener pcrl : promoCodeRedeemListeners) {
            pcrl.onRedeemFailed(error, userId);
        }
    }

    /**
     * Same loop pattern as the other raise methods, over the reward listeners only.
     */
    private void raiseRewardSucceeded(JSONArray rewards) {
        for (PromoCodeRewardListener pcrl : promoCodeRewardListeners) {
            pcrl.onRewardSucceeded(rewards);
        }
    }

    private void raiseRewardFailed(String error) {
        for (PromoCodeRewardListener pcrl : promoCodeRewardListeners) {
            pcrl.onRewardFailed(error);
        }
    }

    private void raiseRedeemStatusSucceeded(JSONObject redeemStatus) {
        for (PromoCodeRedeemStatusListener pcrsl : promoCodeRedeemStatusListeners) {
            pcrsl.onRedeemStatusSucceeded(redeemStatus);
        }
    }

    private void raiseRedeemStatusFailed(String error) {
        for (PromoCodeRedeemStatusListener pcrsl : promoCodeRedeemStatusListeners) {
            pcrsl.onRedeemStatusFailed(error);
        }
    }

    private void raiseGetGiftsSucceeded(JSONArray giftsArray) {
        for (PromoCodeGetGiftsListener pcggl : promoCodeGetGiftsListeners) {
            pcggl.onGetGiftsSucceeded(giftsArray);
        }
    }

    /**
     * The last of the ten raise methods; each success or failure hook maps to exactly one of them.
     */
    private void raiseGetGiftsFailed(String error) {
        for (PromoCodeGetGiftsListener pcggl : promoCodeGetGiftsListeners) {
            pcggl.onGetGiftsFailed(error);
        }
    }

    /**
     * Subclass operations: their results reach registered listeners through the protected on...
     * hooks above, which handle the switch to the main thread.
     */
    public abstract void queryPromoCode(PromoCodeType promoCodeType, String userId);

    public abstract void redeem(String promoCode, String userId);

    /**
     * Takes a list of user ids rather than one, and the reward hooks carry no user id, so any
     * matching of rewards to users lives inside the rewards array.
     */
    public abstract void getPendingRewards(PromoCodeType promoCodeType, ArrayList<String> userIds);

    /**
     * The redeem status hooks carry no user id, so the userId given here is not echoed back to
     * listeners.
     */
    public abstract void getRedeemStatus(String userId);

    /**
     * Takes no parameters; results go to gifts listeners as a JSONArray or an error message.
     */
    public abstract void getGifts();

    /** Interfaces for calling back success and failure responses */

    public interface PromoCodeQueryListener {

        /**
         * Called on the main thread with the code found for the user id that was queried.
         */
        void onPromoCodeQuerySucceeded(String promoCode, String userId);

        /**
         * The method name uses a lowercase c, unlike the success method, and implementations must
         * match it exactly.
         */
        void onPromocodeQueryFailed(String errorMessage, String userId);

    }

    public interface PromoCodeRedeemListener {

        /**
         * promoCode and userId echo the redeemed code and the user; gifts describes what was
         * granted.
         */
        void onRedeemSucceeded(JSONObject gifts, int promoCodeType, String userId, String promoCode);

        void onRedeemFailed(String errorMessage, String userId);

    }

    public interface PromoCodeRewardListener {

        /**
         * Called once per reported result with the whole rewards array, not once per reward.
         */
        void onRewardSucceeded(JSONArray rewards);

        void onRewardFailed(String errorMessage);

    }

    public interface PromoCodeRedeemStatusListener {

        void onRedeemStatusSucceeded(JSONObject redeemStatus);

        /**
         * Receives only an error message string and no user id.
         */
        void onRedeemStatusFailed(String errorMessage);

    }

    public interface PromoCodeGetGiftsListener {

        void onGetGiftsSucceeded(JSONArray giftsArray);

        /**
         * Called on the main thread; like every failure callback here, the error is a plain string
         * message.
         */
        void onGetGiftsFailed(String errorMessage);

    }

}
