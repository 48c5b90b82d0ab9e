package passlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import app.pass.Pass;

public class PassDiffCallbackTest {

    public static Pass pass(String id, String name, String username) {
        Pass pass = new Pass(username, "secret");
        pass.setId(id);
        pass.setName(name);
        return pass;
    }

    @Test
    public void renamedPassIsTheSameRowWithChangedContents() {
        PassDiffCallback callback = new PassDiffCallback(
                Collections.singletonList(pass("1", "https://example.org/", "alice")),
                Collections.singletonList(pass("1", "https://example.com/", "alice")));

        assertTrue(callback.areItemsTheSame(0, 0));
        assertFalse(callback.areContentsTheSame(0, 0));
    }
}
