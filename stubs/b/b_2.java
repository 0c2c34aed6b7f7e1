// Stand-in for a shortened androidx.activity name: the result contract MainActivity registers.
// Kind 0 picks content (GetContent), kind 2 requests a permission (RequestPermission).
package b;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class b_2 extends ActivityResultContract<String, Object> {
    private final ActivityResultContract contract;

    public b_2(int kind) {
        contract = kind == 0
                ? new ActivityResultContracts.GetContent()
                : new ActivityResultContracts.RequestPermission();
    }

    @Override
    public Intent createIntent(Context context, String input) {
        return contract.createIntent(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return contract.parseResult(resultCode, intent);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, String input) {
        return contract.getSynchronousResult(context, input);
    }
}
