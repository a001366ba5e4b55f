package com.nornera.android.core;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used to determine whether or not a library module can initialize. Modules can have
 * dependencies on other modules, which are initialized before the module itself.
 * @param <T> The type of the data that will be passed down to all modules, and it will be used by
 *            the module to initialize itself.
 */
public class Module<T> {

    private static final String tag = LogHelper.getTag(Module.class);

    private List<Module<T>> dependencies;
    private String name;

    /**
     * Runtime switch. It is also cleared automatically when either init phase throws.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * initStarted is set after the foreground phase succeeds and initFinished after the background
     * phase. isInitialized needs both.
     */
    private AtomicBoolean initStarted = new AtomicBoolean(false);
    private AtomicBoolean initFinished = new AtomicBoolean(false);

    /**
     * Separate locks, so a background run does not block a foreground initialization of the same
     * module.
     */
    private final Object initLock = new Object();
    private final Object backgroundInitLock = new Object();

    @SuppressWarnings("unchecked")
    public Module(String name, Module<T>... dependencies) {
        this.name = name;
        this.dependencies = Arrays.asList(dependencies);
    }

    /**
     * Checks whether this module is enabled and the device SDK version is supported.
     * @return True if this module is enabled, false otherwise.
     */
    public boolean isEnabled() {
        // The SDK version check comes first, so an enabled module still reports disabled on
        // unsupported devices. It logs a warning on every call.
        if (!Validator.isValidSDKVersion()) {
            DevLogger.w(String.format(Locale.US, "This device SDK version is below the minimum required version." +
                    " Minimum: %s, Current %s", Build.VERSION_CODES.ICE_CREAM_SANDWICH,
                    Build.VERSION.SDK_INT));
            return false;
        }

        return enabled.get();
    }

    public boolean tryDisable() {
        // Returns true only if the module counted as enabled, including the SDK version check, at
        // the time of the call.
        if (isEnabled()) {
            disable();
            return true;
        }
        return false;
    }

    /**
     * Clears both phases so a later initialize() runs the hooks again.
     */
    public void resetInit() {
        initStarted.set(false);
        initFinished.set(false);
    }

    /**
     * Mark an initialized module that will be used to determine init status.
     */
    public void markInitialized() {
        // Makes initialize() and dependency collection skip this module without running its hooks.
        initStarted.set(true);
        initFinished.set(true);
    }

    /**
     * Checks whether this module has been initialized. This is used to prevent loaded libraries to be
     * initialized twice because of dependencies.
     * @return True if this module has been initialized, false otherwise.
     */
    public boolean isInitialized() {
        return initStarted.get() && initFinished.get();
    }

    private void markInitStarted() {
        initStarted.set(true);
    }

    private boolean isInitStarted() {
        return initStarted.get();
    }

    private void markInitFinished() {
        initFinished.set(true);
    }

    private boolean isInitFinished() {
        return initFinished.get();
    }

    /**
     * Disables this module, without affecting anyone's dependency to it. The module will not
     * initialize until it is enabled again.
     */
    public void disable() {
        enabled.set(false);
    }

    public void enable() {
        enabled.set(true);
    }

    /**
     * Stub method that is supposed to be overridden in case your module requires conditions
     * to run.
     * @return True, always.
     */
    public boolean isAvailable() {
        return true;
    }

    private boolean shouldInitialize() {
        return !isInitialized() && isEnabled() && isAvailable();
    }

    public String toString() {
        return name;
    }

    /**
     * Module initialization workflow. Initializes this module and its dependencies first on the
     * calling thread and then in the background.
     * @param context Needed by most modules to carry out their job, so you can pass your instance
     *                of context to be used along the way.
     * @param data Optional data object that will be fed to every dependency and this module to be used
     *             on initialization.
     */
    public final void initialize(final Context context, final T data) {
        // If this module is already initialized, disabled or unavailable, its dependencies are not
        // initialized through this call either.
        if (!shouldInitialize()) return;

        // Dependencies come before their dependents, and this module comes last.
        final LinkedHashSet<Module<T>> initOrder = buildInitOrder();

        for (Module<T> module : initOrder) {
            module.doInitialize(context, data);
        }

        // The background phase is scheduled only after every foreground step has returned. Modules
        // disabled by a foreground failure are skipped there by the isEnabled check.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (Module<T> module : initOrder) {
                    module.doBackgroundInitialize(context, data);
                }
            }
        });
    }

    private void doInitialize(Context context, T data) {
        synchronized (initLock) {
            try {
                // The module is marked as started only after onInitialize returns. A throw leaves
                // it unstarted and disabled.
                if (isEnabled() && !isInitStarted()) {
                    onInitialize(context, data);
                    markInitStarted();
                }
            }
            catch (Throwable throwable) {
                // Disable first, so onError overrides already see the module as disabled.
                disable();
                onError(throwable);
            }
        }
    }

    private void doBackgroundInitialize(Context context, T data) {
        synchronized (backgroundInitLock) {
            try {
                // This does not check initStarted. A module is skipped here only because a failed
                // foreground phase disabled it.
                if (isEnabled() && !isInitFinished()) {
                    onInitializeBackground(context, data);
                    markInitFinished();
                }
            }
            catch (Throwable throwable) {
                disable();
                onError(throwable);
            }
        }
    }

    /**
     * This method is to be overridden by any module that wants to initialize other libraries.
     * @param context You may want to use the context.
     * @param data Any data that you may want to use.
     */
    protected void onInitialize(Context context, T data) {
    }

    protected void onInitializeBackground(Context context, T data) {
    }

    /**
     * This method gets called if an exception is thrown by the module initialization. The module
     * has already been disabled when this is called.
     * @param throwable The error that was thrown.
     */
    protected void onError(Throwable throwable) {
       DevLogger.e("Module " + name + " failed to initialize. Error: " + throwable.getLocalizedMessage());
    }

    /**
     * The visited set stops recursion on dependency cycles. LinkedHashSet keeps the order and
     * drops repeats of shared dependencies.
     */
    private LinkedHashSet<Module<T>> buildInitOrder() {
        LinkedHashSet<Module<T>> initOrder = new LinkedHashSet<>();
        HashSet<Module<T>> visited = new HashSet<>();
        collectDependencies(initOrder, visited);
        return initOrder;
    }

    @SuppressWarnings("unchecked")
    private void collectDependencies(LinkedHashSet<Module<T>> initOrder, HashSet<Module<T>> visited) {
        visited.add(this);

        for (Module<T> m : dependencies) {
            // A module already visited, even one still in progress in a cycle, is not revisited,
            // so a cycle breaks at the first module reached again.
            if (!visited.contains(m)) {
                m.collectDependencies(initOrder, visited);
            }
        }

        // Modules that should not initialize are left out, but their dependencies are still
        // collected. Example: if A depends on B, B on C, and B is already initialized, the order
        // is [C, A].
        if (shouldInitialize()) {
            initOrder.add(this);
        }
    }

}
