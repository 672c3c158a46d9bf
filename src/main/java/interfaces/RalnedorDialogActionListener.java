/*
 * Listener contract with one no-argument method per dialog button, positive and negative.
 */
package interfaces;

public interface RalnedorDialogActionListener {
    public void onClickPositiveButton();
    public void onClickNegativeButton();
}
