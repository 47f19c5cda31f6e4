package app.sales.result

/**
 * Upload states passed to DrataNoSyncService.updateSyncState. SENDING is the only state defined.
 */
enum class UploadState {
    SENDING
}
