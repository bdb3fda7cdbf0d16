/**
 * Parameters that the game model is created with.
 */
public interface ModelParams {
}
