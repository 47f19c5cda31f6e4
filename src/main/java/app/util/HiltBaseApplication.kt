package app.util

import com.sg.norsalor.common.DistributionApplication

/**
 * The base that Hilt's generated Hilt_MyApp extends: the DistributionApplication, plus the step
 * that keeps the server host setting in line with the COA server host stored in the registry.
 */
abstract class HiltBaseApplication : DistributionApplication() {

    /**
     * Points SERVER_HOST at the COA server host; an empty COA host leaves SERVER_HOST as it is.
     */
    fun syncServerConfig() {
        val coaServerHost = ServerSettings.getCoaServerHost()
        if (!coaServerHost.isNullOrEmpty()) {
            ServerSettings.setServerHost(coaServerHost)
        }
    }
}
