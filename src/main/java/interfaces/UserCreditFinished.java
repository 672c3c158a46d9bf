/*
 * Single no-argument callback, onCreditFinished, used to notify a listener.
 */
package interfaces;

public interface UserCreditFinished {
    public void onCreditFinished();
}
