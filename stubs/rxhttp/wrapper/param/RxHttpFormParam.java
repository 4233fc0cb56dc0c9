/* Stand-in for the RxHttp library, which no registry serves: the form-encoded POST request.
   Written from the app's calls. */
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {

    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        super(url);
    }

    /** Adds one form field; the value is sent as its String.valueOf text. */
    public RxHttpFormParam add(String key, Object value) {
        form.add(key, String.valueOf(value));
        return this;
    }

    @Override
    protected Request.Builder newRequest() {
        return super.newRequest().post(form.build());
    }
}
