// Stand-in for the billing SDK's GameInterface, which is not served by any registry: only the
// members the game calls. It logs what it is asked and bills nothing: every purchase fails as
// unpaid unless a test's own call to setPaying makes it pay.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class GameInterface {

    private static final String TAG = "GameInterface";

    private static boolean paying = false;

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    public interface BillingCallback {
        void onBillingSuccess(String eventId);

        void onBillingFail(String eventId);

        void onUserOperCancel(String eventId);
    }

    /** For tests only: whether doBilling answers paid. */
    public static void setPaying(boolean pays) {
        paying = pays;
    }

    public static void initializeApp(Activity activity) {
        Log.i(TAG, "initializeApp " + activity.getClass().getSimpleName());
    }

    public static boolean isMusicEnabled() {
        return true;
    }

    public static void exit(Context context, final GameExitCallback callback) {
        Log.i(TAG, "exit");
        new AlertDialog.Builder(context)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.onConfirmExit())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onCancelExit())
                .show();
    }

    public static void viewMoreGames(Context context) {
        Log.i(TAG, "viewMoreGames");
    }

    public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
            BillingCallback callback) {
        Log.i(TAG, "doBilling " + billingIndex + (isRepeated ? " repeatable" : " one-off"));
        if (paying) {
            callback.onBillingSuccess(billingIndex);
        } else {
            callback.onBillingFail(billingIndex);
        }
    }
}
