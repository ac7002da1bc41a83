/*
 * The three states that a Resource can be in.
 */
package via.rider.infra.frontend.repository.core;

public enum Status {
    LOADING, ERROR, SUCCESS
}
