/*
 * Evaluates a boolean check and lets a global override replace the default one when an override is
 * set.
 */
package guard;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BooleanSupplier;

public abstract class GuardedCheck{
    public static volatile BooleanSupplier overrideChecker;
    public static boolean check(BooleanSupplier defaultChecker){
        if(defaultChecker==null){
            throw new NullPointerException("defaultChecker == null");
        }
        BooleanSupplier checker;
        try {
            // The volatile field is read once, so a concurrent clear cannot null it between the
            // test and the call.
            checker=overrideChecker;
            return checker==null?defaultChecker.getAsBoolean():checker.getAsBoolean();
        } catch(Throwable throwable){
            throw Exceptions.propagate(throwable);
        }
    }
}
