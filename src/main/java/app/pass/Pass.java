/*
 * Plain data holder for one stored login (name, linked URL, username, password, note and two
 * timestamps), with public mutable fields and matching getters and setters. PassManager encrypts
 * the password on a copy made by the copy constructor before it reaches PassDao, and decrypts it
 * in place on passes it reads back.
 */
package app.pass;

import androidx.annotation.NonNull;

public class Pass {
    
    public String id;   // Unique identifier of metadata record
    public String name;     // Name of pass
    public String url;      // URL of a website to which the pass is linked
    public String username; // Login username associated with the pass
    public String password; // Password, encrypted while stored
    public String note;     // User note associated with the pass
    public long updatedAt;  // Last update time
    /**
     * In PassManager.findMatches, passes of equal rank are ordered by this value, with the smaller
     * value first.
     */
    public long createdAt;  // Creation time
    
    public Pass() {} // Default constructor
    
    public long getCreatedAt() {
        return createdAt;
    }
    
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String v) {
        this.name = v;
    }
    
    public String getNote() {
        return note;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public long getUpdatedAt() {
        return updatedAt;
    }
    
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * Leaves id null, so PassManager.savePass rejects the result until setId gives it a non-empty
     * id.
     */
    public Pass(String u, String password) {
        this.username = u;
        this.password = password;
    }
    
    /**
     * Copies every field one by one; PassManager.encryptPass relies on this, so replacing the
     * password on the copy leaves the caller's plaintext pass untouched.
     */
    public Pass(Pass p) {
        this.id = p.id;
        this.name = p.name;
        this.url = p.url;
        this.username = p.username;
        this.password = p.password;
        this.note = p.note;
        this.updatedAt = p.updatedAt;
        this.createdAt = p.createdAt;
    }
    
    @Override
    @NonNull
    public String toString() {
        // Prints all eight fields, including the password in whatever form this instance currently
        // holds.
        return "Pass{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", url='" + url + '\'' + ", username='" +
               username + '\'' + ", password='" + password + '\'' + ", note='" + note + '\'' + ", updatedAt=" +
               updatedAt + ", createdAt=" + createdAt + '}';
    }
}
