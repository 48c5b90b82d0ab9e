/*
 * One row of the addons table (AddonStore): a stored user script with its source url, name, code
 * (Base64), its own id, the id it had before (oid) and its flag.
 */
package unnamed;

public class Addon {
    public int id;
    public int oid;
    public String url;
    public String name;
    public String code;
    public int flag;

    public void setId(int id) {
        this.id = id;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
