/*
 * Hilt entry point on the singleton component through which the application class MyApp receives
 * its injected fields.
 */
package app.util;

import com.sg.norsalor.common.MyApp;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = MyApp.class)
public interface ServerEntryPoint {

    void inject(MyApp myApp);
}
