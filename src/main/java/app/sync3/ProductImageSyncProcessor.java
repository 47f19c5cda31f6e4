/*
 * Synchronises the images of the one product given at construction. buildImageRequest sends the
 * attachment infos held locally for that product, with the current sales office server id and
 * attachment type 1. fetchPage posts the request, records the server time and adds the new and
 * changed counts to a static total. convert flattens the response into Attachment2 objects flagged
 * changed or deleted, and store saves them for the product with that server time.
 */
package app.sync3;

import app.model2.Attachment2;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.http.ConnectedProcessor;
import app.service.SalesService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AttachmentPair;
import com.sg.norsalor.processor.model.ProductAttachmentRequest;
import com.sg.norsalor.processor.model.ProductAttachmentResponse;
import com.sg.norsalor.processor.model.ProductImage;
import com.sg.norsalor.processor.model.SyncResponseResult;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ProductImageSyncProcessor extends
        ConnectedProcessor<List<Attachment2>, ProductAttachmentResponse> {
    
    private SalesService productRepository = ServiceLocator.getSalesService();
    
    private ServerSession store = app.session.ServiceLocator.getInstance();
    
    private Long salesOfficeId;
    
    private Long syncTime;
    
    private Long productId;
    
    /**
     * This total is shared by every instance, so running several products in a row sums their
     * counts until resetChangedImageCount sets it back to 0. For example, two products returning 3
     * and 2 new or changed images report 5.
     */
    private static int changedImageCount;
    
    public static void resetChangedImageCount() {
        changedImageCount = 0;
    }

    public ProductImageSyncProcessor(Context context, Intent intent, Long productId) {
        super(context, intent);
        this.productId = productId;
    }

    private ApiRequest<ProductAttachmentRequest> buildImageRequest() {
        ProductAttachmentRequest productAttachmentRequest = new ProductAttachmentRequest();
        // The attachment infos already stored locally for productId form the request body.
        List<AttachmentPair> attachments = productRepository
                .listAttachments(productId);
        productAttachmentRequest.setProductId(productId);
        productAttachmentRequest
                .setSalesOfficeId(SessionManager.getInstance()
                        .getCurrentSalesOffice().getServerId());
        productAttachmentRequest.setAttachmentInfos(attachments);
        productAttachmentRequest.setAttachmentType("1");
        ApiRequest<ProductAttachmentRequest> request = new ApiRequest<ProductAttachmentRequest>();
        request.setBody(productAttachmentRequest);
        request.setParams(ApiOperation.ProductImages);
        request.setType(ProductAttachmentRequest.class);
        return request;
    }

    @Override
    public ProductAttachmentResponse fetchPage()
            throws CommunicationException, ServerBizException {
        salesOfficeId = SessionManager.getInstance().getCurrentSalesOfficeId();
        ApiRequest<ProductAttachmentRequest> request = buildImageRequest();
        ProductAttachmentResponse result = store.executeAs(request,
                ProductAttachmentResponse.class);
        // Taken after the call and passed to saveSaleLines in store; it stays null if fetchPage
        // has not run.
        syncTime = store.getCurrentTimeMillis();
        // New and changed attachments are counted; deletions are not. A null result adds nothing.
        if (result != null) {
            changedImageCount += (result.getChangedAttachments() != null ? result
                    .getChangedAttachments().size() : 0)
                    + (result.getNewAttachments() != null ? result
                            .getNewAttachments().size() : 0);
        }

        return result;
    }

    @Override
    public int getTitleRes() {
        return R.string.sync_images;
    }

    @Override
    public String getTag() {
        return "Receiving product images failed.";
    }

    @Override
    public String getKey() {
        return "ProductImagesProcessor";
    }

    @Override
    public List<String> getRequiredStatuses() {
        return null;
    }

    @Override
    public int getStartRes() {
        return R.string.sync_message_image;
    }

    @Override
    public int getProcessedCount() {
        return changedImageCount;
    }

    @Override
    public void prepare() {

    }

    @Override
    public List<Attachment2> convert(ProductAttachmentResponse ws) {
        // The output order is new, then changed, then deleted. A null response, or one where every
        // list is null or empty, gives an empty list.
        List<Attachment2> attachments = new ArrayList<Attachment2>();

        if (ws != null) {
            // Add new attachments
            if (ws.getNewAttachments() != null
                    && !ws.getNewAttachments().isEmpty()) {
                for (ProductImage productImage : ws.getNewAttachments()) {
                    attachments.add(productImage.toData());
                }
            }
            // Add updated attachments
            if (ws.getChangedAttachments() != null
                    && !ws.getChangedAttachments().isEmpty()) {
                for (ProductImage productImage : ws.getChangedAttachments()) {
                    // Converted the same way as new images, then marked with the changed flag.
                    Attachment2 image = productImage.toData();
                    image.setChanged(true);
                    attachments.add(image);
                }
            }
            // Add deleted attachments, marked as deleted
            if (ws.getDeletedAttachments() != null
                    && !ws.getDeletedAttachments().isEmpty()) {
                for (SyncResponseResult syncRes : ws.getDeletedAttachments()) {
                    // Deleted entries carry only the server pk and the deleted flag; every other
                    // field keeps what a new Attachment2 holds.
                    Attachment2 image = new Attachment2();
                    image.setSrvPk(syncRes.getId());
                    image.setDeleted(true);
                    attachments.add(image);
                }
            }
        }

        return attachments;
    }

    @Override
    public void store(List<Attachment2> attachments) throws BusinessException {
        // Passes the constructor's productId and the syncTime from fetchPage along with the
        // converted list.
        productRepository.saveSaleLines(productId, attachments, syncTime);
    }

}
