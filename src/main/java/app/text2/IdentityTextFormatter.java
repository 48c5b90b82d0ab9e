/*
 * TextFormatter that returns the input text unchanged and ignores the key.
 */
package app.text2;

public class IdentityTextFormatter implements TextFormatter{

    @Override
    public CharSequence format(String key,String text){
        return text;
    }

}
