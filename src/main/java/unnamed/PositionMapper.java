/*
 * One method that maps a long position to a long.
 */
package unnamed;

public interface PositionMapper {
    long copyLong(long position);
}
