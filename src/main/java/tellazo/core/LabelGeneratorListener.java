package tellazo.core;

/**
 * Receives status messages during label generation.
 */
public interface LabelGeneratorListener {

    void statusChanged(String status);
}
