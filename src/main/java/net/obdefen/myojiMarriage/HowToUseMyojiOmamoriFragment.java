/*
 * Shows a help page from a bundled HTML file with JavaScript enabled and turns its link taps into
 * fragment navigation. onCreate keeps the myojiKanji argument. When a tapped link contains
 * "omamori.html", this fragment is replaced in R.id.container by MyojiOmamoriSelectFragment, which
 * gets that same value, and a back-stack entry lets Back return here.
 */
package net.obdefen.myojiMarriage;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class HowToUseMyojiOmamoriFragment extends Fragment {

    private static final String ARG_PARAM1 = "myojiKanji";

    String myojiKanji = "";

    private OnFragmentInteractionListener mListener;

    public HowToUseMyojiOmamoriFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, myojiKanji keeps its empty default. With arguments but no such key,
        // getString yields null, and that null is passed on later.
        if (getArguments() != null) {
            this.myojiKanji = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.howtouse_myoji_omamori, container, false);
        WebView how = (WebView) rootView.findViewById(R.id.howToUseWebView);
        how.loadUrl("file:///android_asset/howToUseMyojiOmamori.html");
        how.getSettings().setJavaScriptEnabled(true);
        // Returning true swallows every navigation, so only the "omamori.html" branch has any
        // effect. contains is case-sensitive, so the page's own name, howToUseMyojiOmamori.html
        // with a capital O, does not match.
        how.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url == null){
                    // nullなら何もせず終了
                    return true;
                }
                if(url.contains("omamori.html")){
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle myojiKanjiBundle = new Bundle();

                    myojiKanjiBundle.putString("myojiKanji", myojiKanji);
                    MyojiOmamoriSelectFragment fragment =
                            new MyojiOmamoriSelectFragment();
                    fragment.setArguments(myojiKanjiBundle);
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // getActionBar returns null when the theme has no action bar; any exception here is only
        // printed, and the title stays as it was.
        try{
            getActivity().getActionBar().setTitle("結婚御守について");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
