/*
 * Keeps a single running revenue total in the RalnedorCredit class. addRalnedorCredit loads the
 * class, increments the first row it finds, and creates a row holding the amount when none exists.
 * Both saves have empty callbacks, so callers get no result back.
 */
package parse;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class RalnedorCredit {

    private static final String RalnedorCreditClassName="RalnedorCredit";
    private static final String ralnedorCreditKey="ralnedorCredit";

    //context of the caller
    Context context;

    public RalnedorCredit(Context context){
        this.context=context;
    }
    /**
     * Creates the row with the given amount as its starting total; it is reached from
     * addRalnedorCredit when the lookup returns no rows.
     */
    public void createRalnedorCredit(double credit){

        final ParseObject obj = new ParseObject(RalnedorCreditClassName);
        obj.put(ralnedorCreditKey, credit);

        obj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

            }
        });

    }

    //add the credit to the ralnedor credit
    public void addRalnedorCredit(final double credit){

        // The query has no conditions, so whichever row comes back first is treated as the total.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(RalnedorCreditClassName);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On a query error nothing is added and no row is created.
                if(e==null) {

                    if (!objects.isEmpty()) {
                        // added on the server, so that shares sent at the same time all count
                        objects.get(0).increment(ralnedorCreditKey, credit);

                        //save to parse
                        objects.get(0).saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                            }
                        });
                    } else {
                        // For example, a first call with 1000 creates a row holding 1000, and
                        // later calls increment that row.
                        createRalnedorCredit(credit);
                    }
                }
            }
        });
    }
}
