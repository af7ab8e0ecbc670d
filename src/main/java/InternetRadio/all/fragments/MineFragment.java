/*
 * Wraps a single MinePageView built from the activity, which is created once and reused across
 * view recreations and refreshed on every resume.
 */
package InternetRadio.all.fragments;

import InternetRadio.all.MinePageView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MineFragment extends Fragment implements View.OnClickListener {
	protected static final String TAG = "MineFragment" ;

    private MinePageView pageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once; later calls detach the cached view from its old parent before returning it,
		// since a View can have only one parent.
		if (pageView == null) {
            pageView = new MinePageView(getActivity());
		}

		if (pageView != null) {
			ViewGroup parent = (ViewGroup) pageView.getParent();
			if (parent != null) {
				parent.removeView(pageView);
			}
		}

		return pageView;
	}

	@Override
	public void onPause() {
		super.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();

        if(pageView != null){
            // Reloads the page content every time the fragment resumes.
            pageView.refresh();
        }
    }

	@Override
	public void onStop() {
		super.onStop();
    }

	@Override
	public void onDestroy() {
		System.out.println("dev " + getClass().getSimpleName() + " onDestroy is called.");
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {

	}

    /**
     * Releases the page and detaches it but keeps the reference, so a later onCreateView returns
     * this same instance.
     */
    public void releasePage(){
        if(pageView != null){
            pageView.release();
            ViewGroup parent = (ViewGroup) pageView.getParent();
            if (parent != null) {
                parent.removeView(pageView);
            }
        }
    }

    public void refreshPage(){
        // Tells the page it is being shown; does nothing before the first onCreateView.
        if(pageView != null){
            pageView.onShown();
        }
    }
}
