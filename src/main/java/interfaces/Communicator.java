/*
 * Contract for handing a host a Fragment to show, together with an int backbtn value.
 */
package interfaces;

import android.support.v4.app.Fragment;

public interface Communicator {
    public void displayFragment(Fragment fragment,int backbtn);
}
