/*
 * Sets the java.vm.name system property to "Dalvik" for the rule's scope, keeping the previous
 * value in vmName and writing it back afterwards.
 */
package us.brinonex.elsa.screens.login;

import org.junit.rules.ExternalResource;

/**
 * Retrofit posts its callbacks to the main thread only when the VM calls itself Dalvik; the sign-in
 * screens touch their views in those callbacks.
 */
public class AndroidVmName extends ExternalResource {
    private String vmName;

    @Override
    protected void before() {
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    protected void after() {
        System.setProperty("java.vm.name", vmName);
    }
}
