/*
 * Turns messages into billing-platform calls and reports the results back to native code.
 * handleMessage reads the message's what code, takes obj as the billing key (an empty string when
 * obj is null) and takes arg1 as a tag. Codes 20 and 30 show the exit dialog or the more-games
 * view and return at once. Every other code falls through to doBilling, whose callbacks call one
 * of the three native methods, chosen by the tag kept in the static field.
 */
package com.velnovia.dudurush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

public class MessageHandler extends Handler {

    public MessageHandler(Context _context) {
        context = _context;
    }

    @Override
    public void handleMessage(Message msg) {
        final int _what = msg.what;
        String key = "";
        if(msg.obj != null){
            key = msg.obj.toString();
        }

        boolean isRepeated = false;
        // Kept in a static field so the billing callbacks can read it when they run later; each
        // handled message replaces it.
        m_tag = msg.arg1;
        Log.d("[KARL DUDU]", "what: " + _what + " key: " + key+" m_tag: "+m_tag);
        // 0 and 1 are billing requests, 20 shows the exit dialog, 30 opens more games
        switch (_what) {
            case 0: {
            	isRepeated = false;
            	// Only what 0 with the key "004", in any letter case, asks for repeatable billing;
            	// any other key, what 1 and unlisted codes all bill as non-repeated.
            	if(key.equalsIgnoreCase("004"))
            		isRepeated = true;
                break;
            }
            case 1: {
            	isRepeated = false;
                break;
            }
            case 20: {
            	// The cast in the confirm callback needs the context to be the dudurush activity,
            	// as onCreate passes; confirming finishes that activity, while cancelling does
            	// nothing.
            	GameInterface.exit(context, new GameInterface.GameExitCallback() {
            		public void onConfirmExit() {
            			((dudurush) context).finish();
            		}

            		public void onCancelExit() {
            		}
            	});
                return;
            }
            case 30: {
            	GameInterface.viewMoreGames(context);
            	return;
            }
        }
        GameInterface.doBilling(context, true, isRepeated, key, new GameInterface.BillingCallback() {
            public void onBillingSuccess(String eventId) {
            	Log.d("[KARL DUDU]", "billsucces "+eventId);
                System.gc();
                System.runFinalization();
                // a tag of -1 marks the activation purchase
                if (-1 == m_tag) {
                    Log.d("[KARL DUDU]", "m_tag = " + m_tag);
                    nativeActivationSuccesed();
                } else {
                    Log.d("[KARL DUDU]", "m_tag = " + m_tag);
                    nativePaySucces(eventId);
                }

            }

            public void onBillingFail(String eventId) {
                System.gc();
                System.runFinalization();
                nativePayFail();
            }

            // A cancel by the user reports the same native failure as a failed payment, so native
            // code cannot tell the two apart.
            public void onUserOperCancel(String eventId) {
                System.gc();
                System.runFinalization();
                nativePayFail();
            }
        });
    }

    private static int m_tag;

    Context context = null;
    private static native void nativePaySucces(String _eventId);
    private static native void nativeActivationSuccesed();
    private static native void nativePayFail();
    
}
