/*
 * Boots the SDK from the game's Activity and routes the game's calls to components. start()
 * instantiates each class named by a key of components.json and registers them all. It then runs
 * init and onCreate on each ServiceComponent with the JSON object stored under its class name.
 * call() invokes a public method by name on a registered component and sends failures to Unity.
 * The lifecycle methods forward to every registered ServiceComponent in registration order.
 */
package com.dratetor.router;

import android.app.Activity;
import android.content.Intent;

import com.dratetor.router.component.ServiceComponent;
import com.dratetor.router.helper.ToolHelper;
import com.dratetor.router.internal.Debugger;
import com.dratetor.router.pool.ComponentPool;
import com.dratetor.router.pool.ProxyPool;
import com.dratetor.router.tools.GameProxyTool;
import com.dratetor.router.utils.Params;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import bjm.fastjson.JSON;
import bjm.fastjson.JSONObject;

/**
 * The game's way in: start() on its Activity creates the components named in components.json,
 * call() reaches a component's function by name, and the Activity hands on its lifecycle.
 */
public class Router {
    private static final Router INSTANCE = new Router();
    private static final String COMPONENT_LIST = "components.json";

    public static Router getInstance() {
        return INSTANCE;
    }

    /** Creates, registers and starts every listed component with its init params. */
    public void start(Activity activity) {
        // The context is set first so components can reach the Activity from init and onCreate.
        ProxyPool.getInstance().setContext(activity);
        ComponentPool pool = ComponentPool.getInstance();
        // Clearing drops components from an earlier start, so a second start does not leave
        // duplicates in the pool.
        pool.clear();
        JSONObject list = JSON.parseObject(readComponentList());
        for (Map.Entry<String, Object> entry : list.entrySet()) {
            try {
                // Each key must name a class with a no-argument constructor; any reflection
                // failure aborts start with an IllegalStateException naming the key.
                pool.register(Class.forName(entry.getKey()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create component " + entry.getKey(), e);
            }
        }
        // All components are registered before any is initialised, so an init can already find the
        // others in the pool.
        for (ServiceComponent component : pool.getComponents(ServiceComponent.class)) {
            // The params are the JSON object under the component's own class name; registered
            // classes that are not ServiceComponents get neither init nor onCreate.
            Params params = new Params(list.getJSONObject(component.getClass().getName()));
            component.init(params);
            component.onCreate(activity, params);
        }
    }

    /**
     * Calls the component's function with the JSON params (or with none when it takes none) and
     * returns what it returns; an unknown component or function answers the game with a failure.
     */
    public Object call(String componentName, String function, String json) {
        Object component = ComponentPool.getInstance().getComponent(componentName);
        Method method = component == null ? null : findFunction(component, function);
        try {
            if (method != null) {
                // A method without parameters is called bare; otherwise the JSON text is parsed
                // into Params.
                return method.getParameterCount() == 0
                        ? method.invoke(component)
                        : method.invoke(component, new Params(json));
            }
            // Reached when no component or no usable method was found; the game gets a failure
            // event and the call returns null.
            fail(function, "no function " + function + " in " + componentName);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // InvocationTargetException is unwrapped so the log and the game see the component's
            // own exception.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Debugger.info("call " + componentName + "." + function + " failed: " + cause);
            fail(function, String.valueOf(cause));
        }
        return null;
    }

    /**
     * Among the public methods of that name, inherited ones included, one taking exactly a Params
     * wins at once. Otherwise a no-argument one is kept as fallback, and other signatures are
     * ignored. With login() and login(Params), login(Params) is picked.
     */
    private Method findFunction(Object component, String function) {
        Method found = null;
        for (Method method : component.getClass().getMethods()) {
            if (!method.getName().equals(function)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 1 && types[0] == Params.class) {
                return method;
            }
            if (types.length == 0) {
                found = method;
            }
        }
        return found;
    }

    /**
     * Sends Unity a failure answer named after the called function, with the message as msg.
     */
    private void fail(String function, String msg) {
        GameProxyTool tool = ToolHelper.gameProxyTool();
        tool.callUnity(tool.createEventWithFail(function, msg).toString());
    }

    public void onResume() {
        for (ServiceComponent component : ComponentPool.getInstance().getComponents(ServiceComponent.class)) {
            component.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ServiceComponent component : ComponentPool.getInstance().getComponents(ServiceComponent.class)) {
            component.onNewIntent(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ServiceComponent component : ComponentPool.getInstance().getComponents(ServiceComponent.class)) {
            component.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onDestroy() {
        for (ServiceComponent component : ComponentPool.getInstance().getComponents(ServiceComponent.class)) {
            component.onDestroy();
        }
    }


    /**
     * Reads the component list as UTF-8 text from the resource in Router's package, in 4096-byte
     * chunks.
     */
    private String readComponentList() {
        try (InputStream in = Router.class.getResourceAsStream(COMPONENT_LIST)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + COMPONENT_LIST, e);
        }
    }
}
