package app.braze.calls;

import com.braze.IBrazeEndpointProvider;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.flutter.SentryFlutterPlugin;

/**
 * Captures an endpoint string and forwards it with the scope to the Sentry Flutter plugin each
 * time a scope is configured.
 */
public final class SentryScopeCallback implements ScopeCallback, IBrazeEndpointProvider {

    public final String endpoint;

    public SentryScopeCallback(String endpoint) {
        super();
        this.endpoint = endpoint;
    }

    @Override
    public void run(IScope scope) {
        SentryFlutterPlugin.Companion.b(this.endpoint, scope);
    }
}
