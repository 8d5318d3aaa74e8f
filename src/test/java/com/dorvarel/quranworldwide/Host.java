package com.dorvarel.quranworldwide;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of Android, which Robolectric leaves out: it records startService and
 * bindService but creates no service. This creates each service once from its real class, hands
 * it each started intent, gives bound connections the service's own binder, and runs the
 * IntentServices' and AsyncTasks' background work and the main looper until nothing is pending.
 */
final class Host
{
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    private final Map<String, Service> services = new HashMap<>();
    private final PausedExecutorService asyncTasks = new PausedExecutorService();

    /** @param bound the service that screens bind to; connections get its binder */
    Host(Class<? extends Service> bound)
    {
        ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
        Service service = service(new ComponentName(RuntimeEnvironment.getApplication(), bound));

        application.setComponentNameAndServiceForBindService(new ComponentName(service, bound), service.onBind(new Intent(service, bound)));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type)
    {
        return (T)service(new ComponentName(RuntimeEnvironment.getApplication(), type));
    }

    private Service service(ComponentName name)
    {
        Service service = services.get(name.getClassName());

        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name.getClassName(), service);
        }
        return service;
    }

    /** @brief Hands each started intent to its service, without waiting for background work */
    void deliver()
    {
        Intent intent;

        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = application.getNextStartedService()) != null) {
            service(intent.getComponent()).onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** @brief Runs everything started until nothing is pending */
    void run()
    {
        for (int round = 0; round < 50; round++) {
            deliver();
            for (Service service : services.values()) {
                if (service instanceof IntentService)
                    shadowOf((Looper)ReflectionHelpers.getField(service, "mServiceLooper")).idle();
            }
            asyncTasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (application.peekNextStartedService() == null && !asyncTasks.hasQueuedTasks()
                    && shadowOf(Looper.getMainLooper()).isIdle())
                return;
        }
        throw new IllegalStateException("still busy");
    }
}
