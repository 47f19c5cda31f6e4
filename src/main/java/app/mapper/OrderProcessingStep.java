package app.mapper;

import app.model2.SalesDocument;

import com.sg.norsalor.business.exception.BusinessException;

/**
 * Contract for order processing steps.
 */
public interface OrderProcessingStep {

    /**
     * Initializes the processor.
     */
    void initialize();

    /**
     * Processes the sales document.
     *
     * @param document The sales document to process
     * @return The processed document
     * @throws BusinessException if processing fails
     */
    SalesDocument process(SalesDocument document) throws BusinessException;

    /**
     * Determines whether this processing step should be skipped.
     *
     * @return true if this step should be skipped, false otherwise
     */
    boolean shouldSkip();

    /**
     * Copies data from source document to target document.
     *
     * @param target The target document to copy to
     * @param source The source document to copy from
     * @throws BusinessException if copying fails
     */
    void copyFrom(SalesDocument target, SalesDocument source) throws BusinessException;
}
