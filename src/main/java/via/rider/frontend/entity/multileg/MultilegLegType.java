/*
 * Travel mode of a leg: walking or one of three services.
 */
package via.rider.frontend.entity.multileg;

public enum MultilegLegType {
    WALKING, BUS, TRAIN, VIA
}
