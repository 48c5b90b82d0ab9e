package guard;

import t6.a_2;
import app.functional.d_2;

public abstract class GuardedCheck{
    public static volatile d_2 overrideChecker;
    public static boolean check(d_2 defaultChecker){
        if(defaultChecker==null){
            throw new NullPointerException("defaultChecker == null");
        }
        d_2 checker;
        try {
            // The volatile field is read once, so a concurrent reset cannot cause a call on null.
            checker=overrideChecker;
            return checker==null?defaultChecker.a():checker.a();
        } catch(Throwable throwable){
            throw a_2.a(throwable);
        }
    }
}
