/*
 * Scans camera frames for QR codes that hold checks. Each decoded check is wrapped as a QR check
 * with status UNKNOWN, the list is stored as received checks for the current wallet, and the
 * screen jumps back to TerminalFragment. The camera callback's boolean says whether the frame was
 * handled: true once checks are stored, false to keep scanning.
 */
package team.sls.digrass.checks2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.card.DCheck;

import java.util.ArrayList;
import java.util.List;

import team.sls.camera.CameraView;
import team.sls.camera.CaptureMode;
import team.sls.camera.ResolutionMode;
import team.sls.customviews.Toolbar;
import team.sls.digrass.BaseFragment;
import team.sls.digrass.R;
import team.sls.digrass.checks.Check;
import team.sls.digrass.checks.CheckQrCodes;

/**
 * Reads bearer checks from camera frames, hands them to the check manager and returns to
 * TerminalFragment.
 */
public class BearerQrScanFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bearer_qr_scan, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationButtonClickListener(v -> navigator.goBack());

        ((CameraView) view.findViewById(R.id.cameraView)).configure(CaptureMode.CONTINUE, ResolutionMode.STANDARD, 1, 1, false, false, false,
                srcBitmap -> {
                    try {
                        // With no wallet selected, each frame is rejected and scanning goes on.
                        if (app.getCurrentWallet() == null) return false;

                        List<DCheck> dChecks = CheckQrCodes.decodeChecks(srcBitmap);
                        List<Check> checks = new ArrayList<>();
                        for (DCheck dCheck : dChecks) {
                            // Status starts as UNKNOWN; the terminal screen's status refresh is
                            // what updates it.
                            checks.add(new Check(dCheck, Check.CheckStatus.UNKNOWN, Check.CheckType.QR));
                        }

                        checkManager.addReceivedChecks(app.getCurrentWallet(), checks);
                        // Pops straight to the terminal screen, skipping the accept payment menu
                        // that opened the scanner.
                        navigator.popToClass(TerminalFragment.class);
                        return true;
                    } catch (Throwable e) {
                        return false;
                    }
                });

        return view;
    }
}
