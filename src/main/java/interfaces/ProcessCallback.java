/*
 * Callback with two completion signals: one passes an Exception and a long credit value, the other
 * only a ParseException.
 */
package interfaces;

import com.parse.ParseException;

public interface ProcessCallback {
    public void onProcessFinished(Exception e,long creditValue);
    public void onProcessFinished(ParseException e);
}
