/*
 * Abstract base that adds no members of its own to BaseTaskHandler.
 */
package unnamed;

public abstract class BaseHandler implements BaseTaskHandler {
}
