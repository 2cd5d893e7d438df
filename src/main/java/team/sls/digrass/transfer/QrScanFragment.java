package team.sls.digrass.transfer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.crypto.Check;

import team.sls.camera.CameraView;
import team.sls.camera.CaptureMode;
import team.sls.camera.PhotoCallback;
import team.sls.camera.ResolutionMode;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.customviews.ProgressView;

/**
 * Scans camera frames for a transfer QR code and hands the first request with an address to the
 * activity.
 */
public class QrScanFragment extends BaseFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_qr, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(view1 -> navigator.goBack());

        ProgressView progressView = view.findViewById(R.id.progressView);

        CameraView cameraView = view.findViewById(R.id.cameraView);
        cameraView.configure(CaptureMode.CONTINUE, ResolutionMode.STANDARD, 1, 1, false, false, false, new PhotoCallback() {
            @Override
            public boolean onBitmap(Bitmap bitmap) {
                try {
                    TransferRequest request = new TransferRequest();
                    request.parseQrBitmap(bitmap);

                    // a code without a receiver address is rejected and scanning goes on
                    Check.require(!request.address.isEmpty());
                    // The progress indicator appears only after an address was read, just before the
                    // request is handed off.
                    progressView.setVisibility(View.VISIBLE);

                    activity.handleTransferRequest(request);
                    return true;

                } catch (Throwable e) {
                    return false;
                }
            }
        });

        return view;
    }
}
