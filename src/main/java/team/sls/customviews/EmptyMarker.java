package team.sls.customviews;

/**
 * Has no members, and the shown code gives it no behaviour.
 */
class EmptyMarker {
}
