/*
 * Empty marker interface; implementers such as TrackOutputWrapper declare no methods.
 */
package unnamed;

public interface TrackOutput {
}
