package com.quameto.android.solitaires;

import android.app.Fragment;

/**
 * Base of the solitaire screens shown as fragments.
 */
public class SolitaireStubFragment extends Fragment {
}
