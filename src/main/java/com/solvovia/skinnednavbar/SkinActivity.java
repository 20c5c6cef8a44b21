/*
 * Lets the user pick an emoji set and background style, saving each choice to the default
 * SharedPreferences and announcing it with a local "ImageChanged" broadcast. onCreate builds the
 * shared static skins list once and applies a default set on first run. While overlay permission
 * is missing it routes to WelcomeActivity with request code 1002; otherwise it starts NS. It then
 * wires the warning banner, the custom-emoji panel, the background controls and the list. Row
 * taps, the custom panel and the colour controls all end in applySkin or broadcastImageChanged, so
 * preference keys such as emojiLeft, Color1 and gradient are the state shared with whatever
 * receives the broadcast.
 */
package com.solvovia.skinnednavbar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvovia.skinnednavbar.adapter.EmojiAdapter;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaouan.revealator.Revealator;
import com.jaouan.skinnednavbar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activité principale, menu de sélection d'émojis
 */
public class SkinActivity extends AppCompatActivity {

    /**
     * Shared by every instance of this activity for the life of the process and filled only while
     * still null. Each entry is {far left, left, right, far right, tracking id}. Index 0 holds the
     * user's custom set whenever any c_* preference exists, and otherwise the all-null "rien"
     * entry; saveCustomEmojis and applySkin depend on this ordering.
     */
    public static List<String[]> skins = null;

    private SharedPreferences prefs;

    private CompoundButton backgroundSwitch;
    private Spinner gradientSpinner;
    private Button color1Button;
    private Button color2Button;
    private EmojiAdapter adapter;
    private ListView skinListView;

    /**
     * Counts how often the list settles into the idle scroll state; hasScrolled keeps the ad
     * trigger from being reinstalled once it has fired on this instance.
     */
    private boolean hasScrolled = false;
    private int scrollCount = 0;

    private FloatingActionButton addFab;
    /**
     * The four inputs of the custom panel, in the same far-left to far-right order as slots 0 to 3
     * of a skin entry.
     */
    private EditText leftLeftEdit;
    private EditText leftEdit;
    private EditText rightEdit;
    private EditText rightRightEdit;

    /**
     * Retourne le texte saisi dans un EditText sous forme de null ou d'un string sans espace
     *
     * @param text texte à retourner
     * @return chaine sans espaces ou null
     */
    private String textOrNull(final Editable text) {
        // Blank or whitespace-only text becomes null, so saving it through putString removes the
        // preference key; anything else is stored trimmed, e.g. "  ab  " is saved as "ab".
        return (text != null && text.toString().trim().length() == 0) ? null : text.toString().trim();
    }

    /**
     * Affiche la boîte de dialogue pour le choix de couleurs
     *
     * @param color    couleur initiale
     * @param listener listener appelé lors de la fermeture
     */
    private void showColorPicker(final int color, final ColorPickerClickListener listener) {
        // The chosen colour reaches the caller only through listener on the positive button; the
        // empty negative handler just lets the dialog close with nothing saved.
        ColorPickerDialogBuilder
                .with(SkinActivity.this)
                .setTitle(getString(R.string.chooseColor))
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(8)
                .setPositiveButton(R.string.choose, listener)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Sélectionne le contenu de l'EditText lorsque le focus est récupéré
     *
     * @param editText l'edittext à modifier
     */
    private void selectAllOnFocus(final EditText editText) {
        // Selecting everything on focus means the next keystroke replaces the previous emoji
        // instead of being appended to it.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) editText.selectAll();
            }
        });
    }

    /**
     * Lie deux EditText pour qu'ils se succèdent automatiquement
     *
     * @param first  premier EditText, qui appellera le deuxième si du contenu a été ajouté
     * @param second deuxième EditText, à focus
     */
    private void linkFocusNext(final EditText first, final EditText second) {
        // Focus moves forward after any edit that leaves the field at least as long as before:
        // lastLength is sampled in beforeTextChanged and compared in afterTextChanged. Typing an
        // emoji into an empty field (0 to 2 chars for a surrogate pair) advances; a backspace (2
        // to 0) keeps focus here so the user can retype.
        first.addTextChangedListener(new TextWatcher() {
            int lastLength = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = first.getText() == null ? 0 : first.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (first.getText() != null && first.getText().length() >= lastLength) {
                    second.requestFocus();
                }
            }
        });
    }

    /**
     * Raccourci pour construire une ligne d'émoji
     *
     * @param id   id
     * @param left émoji à gauche
     * @param right émoji à droite
     * @return tableau représentant une ligne d'émojis
     */
    private String[] buildEmojiSet(final String id, final String left, final String right) {
        // One emoji fills both slots on its side, e.g. ("mdr", a, b) gives {a, a, b, b, "mdr"}; a
        // null side gives two empty slots.
        return new String[]{left, left, right, right, id};
    }

    /**
     * Raccourci pour construire une ligne d'émoji
     *
     * @param id   id
     * @param leftLeft emoji tout à gauche
     * @param left émoji à gauche
     * @param right émoji à droite
     * @param rightRight emoji tout à droite
     * @return tableau représentant une ligne d'émojis
     */
    private String[] buildEmojiSetFull(final String id, final String leftLeft, final String left, final String right, final String rightRight) {
        // Same layout with all four slots given explicitly; the id always goes last, at index 4,
        // where applySkin reads it for tracking.
        return new String[]{leftLeft, left, right, rightRight, id};
    }

    /**
     * Sélectionne un jeu d'émojis
     *
     * @param which indice dans la liste statique des émojis
     */
    private void applySkin(final int which) {
        // Only slots 0 to 3 are written to preferences, and slot 4 serves analytics alone. which
        // must be a valid index into skins.
        final String emojiLeftLeft = skins.get(which)[0];
        final String emojiLeft = skins.get(which)[1];
        final String emojiRight = skins.get(which)[2];
        final String emojiRightRight = skins.get(which)[3];

        // skinChosen records that a selection was made, which stops onCreate from reapplying the
        // default set on later launches.
        prefs.edit()
                .putString("emojiLeftLeft", emojiLeftLeft)
                .putString("emojiLeft", emojiLeft)
                .putString("emojiRight", emojiRight)
                .putString("emojiRightRight", emojiRightRight)
                .putBoolean("skinChosen", true).apply();

        // Sent after apply(), which updates the in-memory preferences at once, so receivers that
        // read them when the broadcast arrives see the new values.
        broadcastImageChanged();

        // Analytics errors are caught and printed so they cannot block a selection that is already
        // saved. The custom set has an empty id, so it is reported under the fixed action "custom"
        // instead.
        try {
            Tracker t = ((SkinnedNavBarApplication) getApplication()).getTracker();

            if (hasCustomEmojis() && which == 0)
                t.send(new HitBuilders.EventBuilder().setCategory("Skin").setAction("custom").build());
            else
                t.send(new HitBuilders.EventBuilder().setCategory("Skin").setAction(skins.get(which)[4]).build());
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Met à jour l'emoji sur la barre de nav
     */
    private void broadcastImageChanged() {
        final Intent intent = new Intent("ImageChanged");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * @return indice de skin actuellement sélectionné
     */
    private int findSelectedSkinIndex() {
        // Matching uses only the inner pair (slots 1 and 2) and returns the first hit, so sets
        // that differ only in their outer slots cannot be told apart. After choosing "fusee",
        // whose inner slots are both null, the loop stops at an earlier entry with null inner
        // slots, such as "rien".
        final String currentLeft = prefs.getString("emojiLeft", null);
        final String currentRight = prefs.getString("emojiRight", null);

        for (int i = 0; i < skins.size(); ++i) {
            if (equalsNullable(currentLeft, skins.get(i)[1]) && equalsNullable(currentRight, skins.get(i)[2]))
                return i;
        }

        // This is the fallback when nothing matches. It is the same index onCreate applies when no
        // skin has been chosen yet.
        return 1;
    }

    /**
     * Affiche un avertissement au premier lancement
     */
    private void showWarningIfNeeded() {
        // The banner stays until its OK button stores the "warning" key; only the key's presence
        // is tested, not its value.
        if (!prefs.contains("warning")) {
            findViewById(R.id.warningLayout).setVisibility(View.VISIBLE);

            findViewById(R.id.warningOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.edit().putBoolean("warning", true).apply();

                    findViewById(R.id.warningLayout).setVisibility(View.GONE);
                }
            });
        }
    }

    @NonNull
    private String[] getCustomEmojis() {
        // The custom set has an empty id, and any slot whose preference is missing is null.
        return buildEmojiSetFull(
                "",
                prefs.getString("c_ll", null),
                prefs.getString("c_l", null),
                prefs.getString("c_r", null),
                prefs.getString("c_rr", null)
        );
    }

    private boolean hasCustomEmojis() {
        // Any single stored slot counts as a custom set, so the set exists until saveCustomEmojis
        // stores all four as blank.
        return prefs.contains("c_ll") ||
                prefs.contains("c_l") ||
                prefs.contains("c_r") ||
                prefs.contains("c_rr");
    }

    /**
     * Assigns the four EditText fields and addFab, which saveCustomEmojis and hideAddPanel read,
     * so it must run before the fab or save buttons can be used.
     */
    private void initAddPanel() {
        final ViewGroup addLayout = findViewById(R.id.addLayout);

        leftLeftEdit = findViewById(R.id.emojisLeftLeftEditText);
        leftEdit = findViewById(R.id.emojisLeftEditText);
        rightEdit = findViewById(R.id.emojisRightEditText);
        rightRightEdit = findViewById(R.id.emojisRightRightEditText);

        // Focus chains from far left to far right; the last field has no successor and instead
        // finishes on the IME Done action.
        linkFocusNext(leftLeftEdit, leftEdit);
        linkFocusNext(leftEdit, rightEdit);
        linkFocusNext(rightEdit, rightRightEdit);

        selectAllOnFocus(leftLeftEdit);
        selectAllOnFocus(leftEdit);
        selectAllOnFocus(rightEdit);
        selectAllOnFocus(rightRightEdit);

        // Done on the last field acts like the save button; other actions return false so the
        // default handling still runs.
        rightRightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveCustomEmojis();
                    hideAddPanel();
                    handled = true;
                }
                return handled;
            }
        });

        addFab = findViewById(R.id.fab);

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopening shows the saved custom set for editing; with none saved, the outer
                // fields get two starter emojis and the inner ones start empty.
                if (hasCustomEmojis()) {
                    final String[] custom = getCustomEmojis();

                    leftLeftEdit.setText(custom[0]);
                    leftEdit.setText(custom[1]);
                    rightEdit.setText(custom[2]);
                    rightRightEdit.setText(custom[3]);
                } else {
                    leftLeftEdit.setText("\uD83D\uDCAA");
                    leftEdit.setText(null);
                    rightEdit.setText(null);
                    rightRightEdit.setText("\uD83D\uDC4C");
                }

                // Puts the caret after the prefilled text in the first field.
                leftLeftEdit.setSelection(leftLeftEdit.getText().length());

                // Focus and the forced soft keyboard are requested only in the end action, once
                // addLayout has finished revealing. Keyboard errors are ignored because the panel
                // still works without it.
                Revealator.reveal(addLayout)
                        .from(addFab)
                        .withButtonHidden()
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                leftLeftEdit.requestFocus();

                                try {
                                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                } catch (final Throwable t) {

                                }
                            }
                        })
                        .start();
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCustomEmojis();

                hideAddPanel();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddPanel();
            }
        });
    }

    private void saveCustomEmojis() {
        // Comparing presence before and after the write decides how the shared list changes. If
        // the custom set is gone, index 0 is dropped; if it is still present, index 0 is replaced;
        // if it is new, it is inserted at 0. Blank fields become null through textOrNull and their
        // keys are removed, so clearing all four deletes the custom set.
        final boolean hadCustomEmojis = hasCustomEmojis();

        prefs.edit()
                .putString("c_ll", textOrNull(leftLeftEdit.getText()))
                .putString("c_l", textOrNull(leftEdit.getText()))
                .putString("c_r", textOrNull(rightEdit.getText()))
                .putString("c_rr", textOrNull(rightRightEdit.getText())).apply();

        if (!hasCustomEmojis()) {
            if (hadCustomEmojis)
                skins.remove(0);
        } else {
            if (hadCustomEmojis)
                skins.set(0, getCustomEmojis());
            else
                skins.add(0, getCustomEmojis());
        }

        // Index 0 is applied in every case. That is either the new custom set or, after removal,
        // the "rien" entry now back at index 0, which clears the stored emojis.
        applySkin(0);

        // Moves the list highlight to the skin just applied.
        adapter.setSelectedPosition(0);
    }

    private void hideAddPanel() {
        // The keyboard is hidden and the first field cleared only after the panel collapses; the
        // other fields keep their text until the fab refills all four.
        Revealator.unreveal(findViewById(R.id.addLayout))
                .from(addFab)
                .withButtonHidden()
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(leftLeftEdit.getWindowToken(), 0);
                        } catch (final Throwable t) {

                        }

                        leftLeftEdit.setText("");
                    }
                })
                .start();
    }

    /**
     * Initialise le lecteur de couleurs et les lecteurs de couleurs de fond
     */
    private void setupBackgroundControls() {
        // Each control reads its saved value, then on change updates its view, stores the value
        // and broadcasts, so the display and the preferences stay in step. Defaults are Color1
        // magenta, Color2 red, background off and gradient position 0.
        backgroundSwitch = findViewById(R.id.backgroundSwitch);
        gradientSpinner = findViewById(R.id.gradientSpinner);
        color1Button = findViewById(R.id.color1);
        color2Button = findViewById(R.id.color2);

        color1Button.setBackgroundColor(prefs.getInt("Color1", Color.MAGENTA));

        color1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the stored colour, which matches the button because both are
                // always set together.
                showColorPicker(
                        prefs.getInt("Color1", Color.MAGENTA),
                        new ColorPickerClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                color1Button.setBackgroundColor(selectedColor);

                                updateBackgroundVisibility();

                                prefs.edit()
                                        .putInt("Color1", selectedColor)
                                        .apply();

                                broadcastImageChanged();
                            }
                        }
                );
            }
        });

        color2Button.setBackgroundColor(prefs.getInt("Color2", Color.RED));

        color2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker(
                        prefs.getInt("Color2", Color.RED),
                        new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                color2Button.setBackgroundColor(selectedColor);
                                updateBackgroundVisibility();
                                prefs.edit()
                                        .putInt("Color2", selectedColor)
                                        .apply();

                                broadcastImageChanged();
                            }
                        }
                );
            }
        });

        // The saved state is restored before the listener is attached, so restoring it neither
        // writes nor broadcasts.
        backgroundSwitch.setChecked(prefs.getBoolean("background", false));

        backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBackgroundVisibility();

                prefs.edit()
                        .putBoolean("background", isChecked)
                        .apply();

                broadcastImageChanged();
            }
        });

        // Restored without animation, before the listener is attached.
        gradientSpinner.setSelection(prefs.getInt("gradient", 0), false);

        gradientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateBackgroundVisibility();

                prefs.edit()
                        .putInt("gradient", position)
                        .apply();

                broadcastImageChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the spinner falls back to position 0.
                gradientSpinner.setSelection(0);
            }
        });

        updateBackgroundVisibility();
    }

    /**
     * Mise à jour de la visibilité pour les lecteurs de couleur selon disponibilité respective
     */
    private void updateBackgroundVisibility() {
        // The whole settings block follows the switch. The second colour button shows only for a
        // gradient position above 0, so position 0, or no selection (-1), hides it.
        findViewById(R.id.backgroundSettings).setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        if (gradientSpinner.getSelectedItemPosition() <= 0)
            color2Button.setVisibility(View.GONE);
        else
            color2Button.setVisibility(View.VISIBLE);
    }

    /**
     * Configure la liste de skins sélectionnables
     */
    private void setupSkinList() {
        skinListView = findViewById(R.id.listView);

        // The ad trigger is installed only while this instance has not fired it yet.
        if (!hasScrolled) {
            skinListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Each settle into SCROLL_STATE_IDLE counts once; the touch-scroll and
                        // fling states in between are not counted.
                        ++scrollCount;

                        // La pub s'affiche au deuxième arrêt du défilement
                        if (scrollCount == 2) {
                            // The listener removes itself so later scrolls cannot request another
                            // ad. postDelayed runs the ad request on the UI thread 500 ms after
                            // the list stops.
                            skinListView.setOnScrollListener(null);

                            hasScrolled = true;

                            skinListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showInterstitialAd();
                                }
                            }, 500);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        // The adapter starts by highlighting the set that matches the stored emojis, so it must be
        // built after onCreate has applied any default.
        adapter = new EmojiAdapter(SkinActivity.this, skins, findSelectedSkinIndex());

        // The tapped row position is passed straight to applySkin as an index into skins.
        adapter.setOnSkinSelectedListener(new EmojiAdapter.OnSkinSelectedListener() {

            @Override
            public void onSkinSelected(int which) {
                applySkin(which);
            }
        });

        skinListView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the welcome flow started with code 1002. On success the permission is checked
        // again: the flow is relaunched if it is still missing, and otherwise NS is passed to
        // startService unless NS.isRunning is set. Any other result closes this activity.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                if (needsOverlayPermission())
                    startActivityForResult(new Intent(SkinActivity.this, WelcomeActivity.class), 1002);
                else if (!NS.isRunning)
                    startService(new Intent(SkinActivity.this, NS.class));
            } else
                finish();
        }
    }

    /**
     * Initialise l'activité
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Preferences must be loaded before the skins list and the default selection below, which
        // both read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(SkinActivity.this);

        // Screen-tracking errors are swallowed so analytics cannot stop the activity from
        // starting.
        try {
            Tracker t = ((SkinnedNavBarApplication) getApplication()).getTracker();
            t.setScreenName("Skins list");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (final Throwable t) {

        }

        // Built once per process; later instances reuse the list, including any custom entry that
        // saveCustomEmojis has inserted.
        if (skins == null) {
            skins = new ArrayList<>(Arrays.asList(
                    buildEmojiSet("rien", null, null),
                    buildEmojiSetFull("content", null, "😁", "😁", null),
                    buildEmojiSet("mdr", "😂", "😂"),
                    buildEmojiSet("langue", "😋", "😋"),
                    buildEmojiSet("coeurs dans les yeux", "😍", "😍"),
                    buildEmojiSet("peur", "😰", "😱"),
                    buildEmojiSet("chat mdr", "😹", "😹"),
                    buildEmojiSet("chat bisou", "😽", "😽"),
                    buildEmojiSet("clap", "🙌", "🙌"),
                    buildEmojiSet("priere", "🙏", "🙏"),
                    buildEmojiSet("coeur", "❤", "❤"),
                    buildEmojiSetFull("fusee", "🚀", null, null, "🌏"),
                    buildEmojiSetFull("pompier", null, "🚒", "🚑", null),
                    buildEmojiSet("girophare", "🚨", "🚨"),
                    buildEmojiSet("velo", "🚲", "🚲"),
                    buildEmojiSet("etat-unis", "🇺🇸", "🇺🇸"),
                    buildEmojiSet("eclair", "⚡", "⚡"),
                    buildEmojiSet("bonhomme de neige", "⛄", "⛄"),
                    buildEmojiSet("ballon de foot", "⚽", "⚽"),
                    buildEmojiSet("balle de baseball", "⚾", "⚾"),
                    buildEmojiSetFull("essence", null, "⛽", "🚗", null),
                    buildEmojiSet("vague", "🌊", "🌊"),
                    buildEmojiSet("etoile", "🌟", "🌟"),
                    buildEmojiSet("pasteque", "🍉", "🍉"),
                    buildEmojiSet("pomme", "🍎", "🍎"),
                    buildEmojiSet("melon", "🍈", "🍈"),
                    buildEmojiSet("peche", "🍑", "🍑"),
                    buildEmojiSet("cerise", "🍒", "🍒"),
                    buildEmojiSetFull("burger frites", null, "🍔", "🍟", null),
                    buildEmojiSet("pizza", "🍕", "🍕"),
                    buildEmojiSet("sushi", "🍣", "🍣"),
                    buildEmojiSet("the", "🍵", "🍵"),
                    buildEmojiSet("cocktail", "🍸", "🍸"),
                    buildEmojiSetFull("biere", "🍺", "🍻", "🍻", "🍻"),
                    buildEmojiSet("citrouille", "🎃", "🎃"),
                    buildEmojiSet("sapin de noel", "🎄", "🎄"),
                    buildEmojiSetFull("sapin et pere noel", null, "🎄", "🎅", null),
                    buildEmojiSet("fete", "🎉", "🎉"),
                    buildEmojiSet("coccinelle", "🐞", "🐞"),
                    buildEmojiSet("poussin", "🐣", "🐤"),
                    buildEmojiSet("dauphin", "🐬", "🐬"),
                    buildEmojiSet("hamster", "🐹", "🐹"),
                    buildEmojiSet("cochon", "🐷", "🐷"),
                    buildEmojiSet("baleine", "🐳", "🐳"),
                    buildEmojiSet("clap 2", "👏", "👐"),
                    buildEmojiSet("tete de mort", "💀", "💀"),
                    buildEmojiSet("bisous", "💋", "💋"),
                    buildEmojiSet("diamant", "💎", "💎"),
                    buildEmojiSet("double coeurs", "💕", "💕"),
                    buildEmojiSetFull("bombe", null, "💣", "💥", null),
                    buildEmojiSet("muscle", "💪", "💪"),
                    buildEmojiSet("caca", "💩", "💩"),
                    buildEmojiSet("100", "💯", "💯"),
                    buildEmojiSet("dollars", "💰", "💰"),
                    buildEmojiSetFull("couteau", null, "🔪", "🔫", null),
                    buildEmojiSet("lunettes de soleil", "😎", "😎"),
                    buildEmojiSetFull("soleil lune", "🌞", null, null, "🌚"),
                    buildEmojiSet("pieuvre", "🐙", "🐙"),
                    buildEmojiSet("pingouin", "🐧", "🐧"),
                    buildEmojiSet("cookie", "🍪", "🍪"),
                    buildEmojiSet("sucette", "🍭", "🍭"),
                    buildEmojiSet("ski", "🏂", "🏂"),
                    buildEmojiSet("basketball", "🏀", "🏀"),
                    buildEmojiSet("ok", "👌", "👌"),
                    buildEmojiSet("gateau anniversaire", "🎂", "🎂"),
                    buildEmojiSetFull("cochon prout", null, "🐖", "💨", null),
                    buildEmojiSetFull("I love NY", "I", "❤", "N", "Y")

                    ));

            // Prepending the custom set keeps the index 0 rule that saveCustomEmojis and applySkin
            // rely on.
            if (hasCustomEmojis()) {
                skins.add(0, getCustomEmojis());
            }
        }

        // On a first launch with no stored selection this applies index 1, which is "content"
        // unless a custom set was prepended above.
        if (!prefs.contains("skinChosen") && !prefs.contains("emojiLeft")) {
            applySkin(1);
        }

        // Overlay permission is requested through WelcomeActivity before NS is started, and the
        // reply comes back to onActivityResult.
        if (needsOverlayPermission())
            startActivityForResult(new Intent(SkinActivity.this, WelcomeActivity.class), 1002);
        else if (!NS.isRunning)
            startService(new Intent(SkinActivity.this, NS.class));

        showWarningIfNeeded();

        initAddPanel();

        setupBackgroundControls();

        // Runs last so the adapter sees the final list and the stored selection.
        setupSkinList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items go to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean equalsNullable(String a, String b) {
        // Null-safe equality: true when both are null or both hold equal text, e.g. (null, "x")
        // gives false and (null, null) gives true.
        return (a != null && a.equals(b)) || (b != null && b.equals(a)) || (a == null && b == null);
    }

    /**
     * Indique si la permission de superposition doit être demandée ou non
     *
     * @return permission de superposition à demander ?
     */
    private boolean needsOverlayPermission() {
        // Below API 23 overlays need no runtime grant, so the result is always false there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this);
    }

    /**
     * Affiche une pub à plein écran
     */
    private void showInterstitialAd() {
        // A new ad object is created on each call and shown as soon as it loads; nothing happens
        // when it is closed.
        final InterstitialAd interstitialAd = new InterstitialAd(SkinActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
