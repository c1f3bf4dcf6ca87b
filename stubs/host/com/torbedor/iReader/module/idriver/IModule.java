// Stand-in for the host app's plug-in module interface: the host gets the module's binder from it.
package com.torbedor.iReader.module.idriver;

public interface IModule<T> {

    T getBinder();
}
