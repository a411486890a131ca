package tellazo.core;

import java.util.List;

/**
 * LabelGenerator is responsible for the automatic label generation based on input.
 */
public interface LabelGenerator {
    public List<tellazo.dto.Label> generateLabels(Workspace workspace);
    public void setGeneratorListener(LabelGeneratorListener listener);
}
