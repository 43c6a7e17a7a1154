/*
 * Declares no members, so implementing it adds no methods.
 */
package app.puzzle.listeners;

public interface Selectable {
}
