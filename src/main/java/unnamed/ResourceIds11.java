/*
 * Holds public static int values that other code reads by field name. The fields are not final, so
 * any caller can reassign them at run time and they are not compile-time constants.
 */
package unnamed;

/**
 * The class is abstract and has only static members, so it is used through its class name rather
 * than instantiated.
 */
abstract public class ResourceIds11 {
    /**
     * Values rise by exactly one from resourceIdA through resourceIdCapG.
     */
    public static int resourceIdA = 2131361792;
    public static int resourceIdB = 2131361793;
    public static int resourceIdC = 2131361794;
    public static int resourceIdD = 2131361795;
    public static int resourceIdE = 2131361796;
    public static int resourceIdF = 2131361797;
    public static int resourceIdG = 2131361798;
    public static int resourceIdH = 2131361799;
    public static int resourceIdI = 2131361800;
    public static int resourceIdJ = 2131361801;
    public static int resourceIdK = 2131361802;
    public static int resourceIdL = 2131361803;
    public static int resourceIdM = 2131361804;
    public static int resourceIdN = 2131361805;
    public static int resourceIdO = 2131361806;
    public static int resourceIdP = 2131361807;
    public static int resourceIdQ = 2131361808;
    public static int resourceIdR = 2131361809;
    public static int resourceIdS = 2131361810;
    public static int resourceIdT = 2131361811;
    public static int resourceIdU = 2131361812;
    public static int resourceIdV = 2131361813;
    public static int resourceIdW = 2131361814;
    public static int resourceIdX = 2131361815;
    public static int resourceIdY = 2131361816;
    public static int resourceIdZ = 2131361817;
    public static int resourceIdCapA = 2131361818;
    public static int resourceIdCapB = 2131361819;
    public static int resourceIdCapC = 2131361820;
    public static int resourceIdCapD = 2131361821;
    public static int resourceIdCapE = 2131361822;
    public static int resourceIdCapF = 2131361823;
    public static int resourceIdCapG = 2131361824;
    /**
     * Here the sequence jumps, and it leaves gaps from this point on (resourceIdCapK to
     * resourceIdCapL skips four). One field's value must never be computed from another's by an
     * offset.
     */
    public static int resourceIdCapH = 2131361953;
    public static int resourceIdCapI = 2131361954;
    public static int resourceIdCapJ = 2131361955;
    public static int resourceIdCapK = 2131361956;
    public static int resourceIdCapL = 2131361961;
    public static int resourceIdCapM = 2131361965;
    public static int resourceIdCapN = 2131361967;
    public static int resourceIdCapO = 2131361969;
    public static int resourceIdCapP = 2131361970;
    public static int resourceIdCapQ = 2131361972;
}
