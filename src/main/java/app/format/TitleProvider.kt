/*
 * Lets a type expose its selectable title as UiText, which is resolved later.
 */
package app.format

interface TitleProvider {
    val selectableTitle: UiText
}
