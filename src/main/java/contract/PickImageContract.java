package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

public class PickImageContract extends ActivityResultContract<Void, Uri> {

    public final ActivityResultContracts.PickVisualMedia photoPickerContract;

    public PickImageContract() {
        // The delegate exists only from API 36, so the later SDK checks and null checks agree;
        // below that it stays null.
        this.photoPickerContract = Build.VERSION.SDK_INT >= 36 ? new ActivityResultContracts.PickVisualMedia() : null;
    }

    public Intent createIntentForInput(Context context, Object input) {
        return createIntent(context, (Void) input);
    }

    @Override
    public Intent createIntent(Context context, Void input) {
        if (Build.VERSION.SDK_INT >= 36 && photoPickerContract != null) {
            PickVisualMediaRequest mediaRequest = new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build();
            return photoPickerContract.createIntent(context, mediaRequest);
        }
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= 36 && photoPickerContract != null) {
            return photoPickerContract.parseResult(resultCode, intent);
        }
        // Below API 36, a cancelled pick or an absent intent gives null.
        if (intent == null || resultCode != Activity.RESULT_OK) return null;
        return intent.getData();
    }
}
