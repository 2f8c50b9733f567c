/*
 * Exposes the registered GeneralComponent to React Native as a native module whose JS name is the
 * component's moduleName(). Its two methods forward permission requests and the app-details page
 * to that component.
 */
package com.dratetor.react.component

import com.dratetor.router.pool.ComponentPool
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray

/** Lets the RN bundle reach the registered GeneralComponent. */
class GeneralPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // When no GeneralComponent is registered under that name, the package contributes no
        // modules at all.
        val component = ComponentPool.getInstance()
            .getComponent(GeneralComponent::class.java.canonicalName) as? GeneralComponent ?: return emptyList()
        return listOf(GeneralModule(reactContext, component))
    }

    class GeneralModule(reactContext: ReactApplicationContext, private val component: GeneralComponent) :
        ReactContextBaseJavaModule(reactContext) {

        override fun getName(): String = component.moduleName()

        @ReactMethod
        fun requestPermission(permissions: ReadableArray) {
            // Copies the JS array into a String array element by element, keeping its order.
            component.requestPermission(Array(permissions.size()) { permissions.getString(it) })
        }

        @ReactMethod
        fun goAppDetailPage() {
            component.goAppDetailPage()
        }
    }
}
