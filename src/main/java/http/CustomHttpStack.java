package http;

import com.android.volley.toolbox.HurlStack;

/** The HTTP stack of the upload screens' request queues. */
public class CustomHttpStack extends HurlStack {
}
