/*
 * Turns raw HTTP results from the map service into SDK objects. createError maps a status code to
 * a MapirError whose message names the API. createResponse picks a response parser by matching the
 * API path string and feeds it the body: a byte stream for static maps, a string for every other
 * API.
 */
package ir.zallenex.servicesdk

import ir.zallenex.servicesdk.model.base.MapirError
import ir.zallenex.servicesdk.model.base.MapirResponse
import ir.zallenex.servicesdk.response.AutoCompleteSearchResponse
import ir.zallenex.servicesdk.response.DistanceMatrixResponse
import ir.zallenex.servicesdk.response.EstimatedTimeArrivalResponse
import ir.zallenex.servicesdk.response.FastReverseGeoCodeResponse
import ir.zallenex.servicesdk.response.GeofenceResponse
import ir.zallenex.servicesdk.response.PlaqueReverseGeoCodeResponse
import ir.zallenex.servicesdk.response.ReverseGeoCodeResponse
import ir.zallenex.servicesdk.response.RouteResponse
import ir.zallenex.servicesdk.response.SearchResponse
import ir.zallenex.servicesdk.response.StaticMapResponse

import okhttp3.ResponseBody

object HttpUtils {
    /**
     * Example: createError(404, "reverse") gives the message "reverse api: not found response."
     * with code 404, while an unlisted code such as 500 falls to "failed request.".
     */
    fun createError(statusCode: Int, api: String): MapirError = when (statusCode) {
        400 -> MapirError(
            "$api api: bad request.",
            statusCode
        )
        401 -> MapirError(
            "$api api: get valid apiKey from https://corp.zallenex.ir",
            statusCode
        )
        // 402 shares the 400 message, so only the status code stored on the error tells them
        // apart.
        402 -> MapirError(
            "$api api: bad request.",
            statusCode
        )
        404 -> MapirError(
            "$api api: not found response.",
            statusCode
        )
        else -> MapirError(
            "$api api: failed request.",
            statusCode
        )
    }

    /**
     * The api string must match a case exactly, including trailing slashes such as "routes/" and
     * "eta/driving/". Each branch reads the body, which OkHttp allows only once.
     */
    fun createResponse(body: ResponseBody, api: String?): MapirResponse? {
        when (api) {
            "static" -> return StaticMapResponse.createStaticMapResponse(
                body.byteStream()
            )
            "search/v2" -> return SearchResponse.createSearchResponse(body.string())
            "search/v2/autocomplete" -> return AutoCompleteSearchResponse.createAutoCompleteSearchResponse(
                body.string()
            )
            "reverse" -> return ReverseGeoCodeResponse.createReverseGeoCodeResponse(body.string())
            "reverse/no" -> return PlaqueReverseGeoCodeResponse.createPlaqueReverseGeoCodeResponse(
                body.string()
            )
            "fast-reverse" -> return FastReverseGeoCodeResponse.createFastReverseGeoCodeResponse(
                body.string()
            )
            "routes/" -> return RouteResponse.createRouteResponse(body.string())
            "eta/driving/" -> return EstimatedTimeArrivalResponse.createEstimatedTimeArrivalResponse(
                body.string()
            )
            "distancematrix" -> return DistanceMatrixResponse.createDistanceMatrixResponse(body.string())
            "geofence/boundaries" -> return GeofenceResponse.createGeofenceResponse(body.string())
        }
        // An unknown or null api returns null rather than throwing.
        return null
    }
}
