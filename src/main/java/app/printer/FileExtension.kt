/*
 * Pairs each supported output file type with its dot-prefixed file name suffix.
 */
package app.printer

enum class FileExtension(val fileNameExtension: String) {
    PDF(".pdf"),
    PNG(".png");
}
