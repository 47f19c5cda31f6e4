/*
 * Shows a product attachment's thumbnail bitmap full screen in a zoomable image view. Callers
 * build the launching intent with createIntent, and onCreate reads the attachment back from the
 * same extra key before calling showImage. showImage loads the bitmap at once, but chooses the
 * minimum scale type later, once the view has been measured.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Attachment2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseActivity;

public class ProductImageActivity extends BaseActivity {

	private Attachment2 productAttachment;
	private SubsamplingScaleImageView imageView;

	/**
	 * onCreate reads this extra back with getSerializableExtra under the same key, so the two key
	 * strings must stay identical.
	 */
	public static Intent createIntent(Context context, Attachment2 attachment) {
		Intent intent = new Intent(context, ProductImageActivity.class);
		intent.putExtra("PRODUCT_ATTACHMENT_DATA", attachment);
		return intent;
	}

	private void showImage() {

		final Bitmap bitmap = productAttachment.getThumbnail();

		// With no thumbnail the view stays empty and no pre-draw listener is registered.
		if (bitmap == null) return;


		// Before layout the view's width and height are still zero, so the size comparison waits
		// for the first pre-draw pass.
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						// Removing the listener straight away means the scale type is chosen on
						// the first draw only, not on every frame.
						imageView.getViewTreeObserver().removeOnPreDrawListener(this);

						// keep small images at their own size, fit larger ones inside the view
						if (bitmap.getWidth() <= imageView.getWidth() && bitmap.getHeight() <= imageView.getHeight())
							imageView.setMinimumScaleType(3);
						else
							imageView.setMinimumScaleType(1);
						return true;
					}
				});

		imageView.setImage(ImageSource.bitmap(bitmap));
		imageView.setMaxScale(15f);
		imageView.setMinScale(1f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_image);
		productAttachment = (Attachment2) getIntent().getSerializableExtra("PRODUCT_ATTACHMENT_DATA");
		imageView = findViewById(R.id.image_detail);
		if (productAttachment != null) {
			showImage();
		}
	}
}
