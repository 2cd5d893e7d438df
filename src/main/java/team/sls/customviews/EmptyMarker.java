package team.sls.customviews;

/**
 * Has no members and no behaviour.
 */
class EmptyMarker {
}
