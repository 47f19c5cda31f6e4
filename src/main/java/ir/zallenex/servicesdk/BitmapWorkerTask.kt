/*
 * Decodes a static map image stream into a bitmap on a background thread. It wraps the stream and
 * the bitmap in a StaticMapResponse and hands that to the listener on the main thread.
 */
package ir.zallenex.servicesdk

import android.graphics.BitmapFactory
import android.os.AsyncTask

import ir.zallenex.servicesdk.response.StaticMapResponse

import java.io.InputStream

/**
 * This class decodes input stream into bitmap instance (Static map) in background
 */
class BitmapWorkerTask internal constructor(private val listener: ResponseListener<StaticMapResponse>) :
    AsyncTask<InputStream?, Void?, StaticMapResponse?>() {

    override fun doInBackground(vararg inputStreams: InputStream?): StaticMapResponse? {
        // Only the first stream passed to execute is used; any extra streams are ignored.
        val stream = inputStreams[0]
        return if (stream == null) {
            null
        } else StaticMapResponse(
            stream,
            BitmapFactory.decodeStream(
                inputStreams[0]
            )
        )
    }

    override fun onPostExecute(response: StaticMapResponse?) {
        super.onPostExecute(response)
        // A null stream yields a null response, so neither listener method is called in that case.
        if (response != null) {
            listener.onSuccess(response)
        }
    }
}
