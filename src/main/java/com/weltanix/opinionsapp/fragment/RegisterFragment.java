/*
 * Runs a sign-up form: fields are prefilled from a User passed in the arguments, and watchers keep
 * the register button enabled only while every field and a gender are set. Watchers also mask the
 * birthday as typed and send a location search for each city edit, offering the results as
 * suggestions. Submitting validates birthday, chosen location, email and password in turn, builds
 * a new User and starts a registration action; on success a second action sends the activation
 * email, and a dialog then leads to the login screen with that email. The single action field
 * records which async action ran last, and the completion and failure callbacks branch on its
 * type. They ignore results once the fragment is detached or is no longer the activity's current
 * fragment.
 */
package com.weltanix.opinionsapp.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindLocation;
import com.weltanix.opinionsapp.connection.RegisterUser;
import com.weltanix.opinionsapp.connection.SendActivationAccountDOI;
import com.weltanix.opinionsapp.model.Location;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;
import com.weltanix.opinionsapp.model.enums.Language;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the user and onCreate reads it back.
     */
    private static final String ARG_USER = "user";

    /**
     * Most recently started async action; each callback below decides what a result means by
     * testing this field's type, so starting a new action changes how later results are handled.
     */
    private Action action;

    /**
     * Locations from the last search, kept in the same order as lCity so a picked suggestion's
     * index in lCity finds its location here.
     */
    private List<Location> lLocation;
    private List<String> lCity;
    /**
     * Set only when a suggestion is clicked and cleared by every edit of the city text, so
     * registerUser accepts only a location picked from the list.
     */
    private Location locationSelected;
    /**
     * True while the password is masked; toggled by the eye button.
     */
    private Boolean closedPassword;
    /**
     * Null until a gender button is pressed or prefilled, and checkFieldsForEmptyValues keeps the
     * register button disabled while it is null.
     */
    private Boolean isMale;

    private Button maleBTN;
    private Button femaleBTN;
    private Button registerBTN;
    private AppCompatEditText nameETX;
    private AppCompatEditText surnameETX;
    private AutoCompleteTextView cityETX;
    private AppCompatEditText birthdayETX;
    private ImageView showPasswordBTN;
    private AppCompatEditText emailETX;
    private AppCompatEditText passwordETX;
    private Spinner languageSP;
    private ProgressBar progressCityAutoComplete;

    private TextInputLayout emailTextInputLayout;
    private TextInputLayout passwordTextInputLayout;
    private TextInputLayout birthdayTextInputLayout;
    private TextInputLayout cityTextInputLayout;


    private List<String> lLanguage;
    /**
     * Language id sent with each location search and stored on the new user.
     */
    private Integer language;
    /**
     * Starts as the user from the arguments and is used to prefill the form; registerUser replaces
     * it with a new User, and a successful registration replaces it with the returned one, whose
     * email the login screen receives.
     */
    private User user;
    /**
     * Root view kept so a failure snackbar can be shown from the callbacks.
     */
    private View view;

    public RegisterFragment() {
    }

    /**
     * The user goes into the arguments as a Serializable so onCreate can read it back, including
     * when the fragment is recreated from its arguments.
     */
    public static RegisterFragment newInstance(User user) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this fragment as the activity's current one; the callbacks drop results when
        // another fragment has taken that place.
        getBaseActivity().actualFragment = this;
        // init must run first, because detailUser and every listener below use the views it looks
        // up.
        init(view);
        this.view = view;
        closedPassword = true;
        isMale = null;

        // Prefilling happens before any watcher is attached, so the prefilled texts fire neither
        // the button check, the city search nor the birthday mask.
        detailUser();

        passwordETX.addTextChangedListener(enableButtonWatcher);
        nameETX.addTextChangedListener(enableButtonWatcher);
        surnameETX.addTextChangedListener(enableButtonWatcher);

        // Default matching spinner position 0, set before setLanguage fills the spinner.
        language = Language.PT_BR.getId();
        setLanguage();

        cityETX.addTextChangedListener(cityWatcher);
        // The city box has two watchers: one searches, the other rechecks whether all fields are
        // filled.
        cityETX.addTextChangedListener(enableButtonWatcher);
        birthdayETX.addTextChangedListener(dateTextWatcher);

        progressCityAutoComplete.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        maleBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaleButton();
                checkFieldsForEmptyValues();
            }
        });

        femaleBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFemaleButton();
                checkFieldsForEmptyValues();
            }
        });

        registerBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });

        languageSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the view showing the selected item, restyled white at size 18 after
                // each selection.
                TextView textView = (TextView) parent.getChildAt(0);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textView.setTextSize(18);
                // Positions map to Portuguese, Spanish and English in the order setLanguage adds
                // them.
                if (position == 0) {
                    language = Language.PT_BR.getId();
                } else if (position == 1) {
                    language = Language.ES.getId();
                } else if (position == 2) {
                    language = Language.EN.getId();
                }
                // Clearing the city fires cityWatcher, which drops the picked location, so a
                // location found under another language can't be submitted.
                cityETX.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cityETX.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row's in the filtered dropdown, so the picked row is looked
                // up among the rows setLocationAdapter built, one per location in list order.
                locationSelected = lLocation.get(lCity.indexOf(parent.getItemAtPosition(position)));
                cityETX.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        showPasswordBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the input type moves the cursor to the start, so each branch puts it
                // back at the end; the plain text class shows the characters and adding the
                // password variation masks them again.
                if (closedPassword) {
                    passwordETX.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordETX.setSelection(passwordETX.getText().length());
                    showPasswordBTN.setImageDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_eye_crossed_button));
                    closedPassword = false;
                } else {
                    passwordETX.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordETX.setSelection(passwordETX.getText().length());
                    showPasswordBTN.setImageDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_eye_button));
                    closedPassword = true;
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty fields, birthday, city,
     * email, then password. Each passing check clears its own error, so only the current failure
     * is shown.
     */
    private void registerUser() {
        getBaseActivity().hideKeyboard();

        // The empty check also refreshes the button state; it returns true when something is
        // missing.
        if (checkFieldsForEmptyValues())
            return;

        String birthday = birthdayETX.getText().toString().trim();

        if (!Util.isValidData(birthday)) {
            birthdayTextInputLayout.setErrorEnabled(true);
            birthdayTextInputLayout.setError(getString(R.string.insert_correct_birthday_please));
            return;
        } else {
            birthdayTextInputLayout.setError(null);
            birthdayTextInputLayout.setErrorEnabled(false);
        }

        // A city counts only when chosen from the suggestions with all three ids present; text
        // typed without picking, or edited after picking, fails here. The ids are parsed as
        // integers below, so they must be numeric strings.
        if (locationSelected == null || locationSelected.getIdCountry() == null || locationSelected.getIdState() == null || locationSelected.getIdCity() == null) {
            cityTextInputLayout.setErrorEnabled(true);
            cityTextInputLayout.setError(getString(R.string.locale_wrong));
            return;
        } else {
            cityTextInputLayout.setError(null);
            cityTextInputLayout.setErrorEnabled(false);
        }

        String email = emailETX.getText().toString().trim();
        if (!Util.isEmailValid(email)) {
            emailTextInputLayout.setErrorEnabled(true);
            emailTextInputLayout.setError(getString(R.string.email_format_wrong));
            return;
        } else {
            emailTextInputLayout.setError(null);
            emailTextInputLayout.setErrorEnabled(false);
        }

        String password = passwordETX.getText().toString().trim();

        // At least 6 characters after trimming are needed: "abc12" (5) is rejected, "abc123"
        // passes.
        if (password.length() <= 5) {
            passwordTextInputLayout.setErrorEnabled(true);
            passwordTextInputLayout.setError(getString(R.string.password_size_wrong));
            return;
        } else {
            passwordTextInputLayout.setError(null);
            passwordTextInputLayout.setErrorEnabled(false);
        }

        // A fresh User, so only what the form holds now is sent, not other values of the user
        // passed in.
        user = new User();

        user.setEmail(email);
        user.setPassword(password);
        user.setFirstname(nameETX.getText().toString());
        user.setLastname(surnameETX.getText().toString());

        // The birthday field is masked as DD/MM/YYYY
        Date date;
        try {
            date = new SimpleDateFormat("dd/MM/yyyy").parse(birthday);
        } catch (ParseException e) {
            birthdayTextInputLayout.setErrorEnabled(true);
            birthdayTextInputLayout.setError(getString(R.string.insert_correct_birthday_please));
            return;
        }
        // The stored form is year-month-day: "28/02/2013" becomes "2013-02-28".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String birthDate = sdf.format(date);
        user.setBirthDate(birthDate);

        // isMale is non-null here because the empty check above rejects null.
        user.setMale(isMale);
        user.setLanguage(language);
        user.setLiveCountry(Integer.parseInt(locationSelected.getIdCountry()));
        user.setLiveCity(Integer.parseInt(locationSelected.getIdCity()));
        user.setLiveState(Integer.parseInt(locationSelected.getIdState()));

        // The button stays disabled until a failure re-enables it; success moves on to the
        // activation email.
        enableButton(false);
        getBaseActivity().showSpotsDialog(getString(R.string.registering_user));

        action = new RegisterUser(getBaseActivity(), this);
        // The result arrives in onSynchronizeCompleted(Object) or onSynchronizeFailed.
        action.execute(user);
    }

    /**
     * Highlights the female button, dims the male one and records the choice; callers recheck the
     * button state afterwards.
     */
    private void setFemaleButton() {
        femaleBTN.setBackgroundResource(R.drawable.button_pink_gender);
        femaleBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        maleBTN.setBackgroundResource(R.drawable.button_transparent_border_white);
        maleBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
        isMale = false;
    }

    /**
     * Mirror of setFemaleButton for the male choice.
     */
    private void setMaleButton() {
        maleBTN.setBackgroundResource(R.drawable.button_blue_gender);
        maleBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        femaleBTN.setBackgroundResource(R.drawable.button_transparent_border_white);
        femaleBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
        isMale = true;
    }

    /**
     * Keeps the birthday field in DD/MM/YYYY form while typing: digits are pulled out, missing
     * places are filled from the DDMMYYYY mask, and the slashes are put back.
     */
    TextWatcher dateTextWatcher = new TextWatcher() {
        // Last text this watcher set; the setText below fires onTextChanged again, and the
        // equality check stops that call from reformatting a second time.
        private String current = "";
        private String ddmmyyyy = "DDMMYYYY";
        private Calendar cal = Calendar.getInstance();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Keeps digits and dots, dropping the slashes and the mask letters.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                // The cursor goes after the typed digits plus one slash for each complete
                // two-digit group before the year. Typing "1" gives "1D/MM/YYYY" with sel 1;
                // typing "2" next gives clean "12", the loop adds one, and the text becomes
                // "12/MM/YYYY" with the cursor at 3, past the slash.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) sel--;

                if (clean.length() < 8) {
                    // "1" becomes "1DMMYYYY", so the field always shows eight places.
                    clean = clean + ddmmyyyy.substring(clean.length());
                } else {
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int day = Integer.parseInt(clean.substring(0, 2));
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    int year = Integer.parseInt(clean.substring(4, 8));

                    // A month over 12 is cut to 12 and the year is held to 1900..2100. For
                    // "31022013": day 31, month 2, year 2013; February 2013 has 28 days, so the
                    // result is "28022013", shown as "28/02/2013". Only the first eight digits are
                    // read.
                    if (mon > 12) mon = 12;
                    cal.set(Calendar.MONTH, mon - 1);
                    if (year < 1900) {
                        year = 1900;
                    } else if (year > 2100) {
                        year = 2100;
                    }
                    cal.set(Calendar.YEAR, year);
                    // ^ first set year for the line below to work correctly
                    //with leap years - otherwise, date e.g. 29/02/2012
                    //would be automatically corrected to 28/02/2012

                    day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                    clean = String.format("%02d%02d%02d", day, mon, year);
                }

                clean = String.format("%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));

                // Clamps the cursor into 0..text length.
                sel = sel < 0 ? 0 : sel;
                current = clean;
                birthdayETX.setText(current);
                birthdayETX.setSelection(sel < current.length() ? sel : current.length());
            }
        }

        // Recomputes the button state before each change, including the one made by the setText
        // above, so it sees the field as it was just before that change.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            checkFieldsForEmptyValues();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Rechecks the button state on every keystroke in password, name, surname and city.
     */
    private TextWatcher enableButtonWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFieldsForEmptyValues();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher cityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searches start only after more than 3 characters, and a new search is sent on every
            // keystroke past that. The text is dimmed and the picked location dropped until a
            // suggestion is picked; picking one restores white.
            locationSelected = null;
            if (s.length() > 3) {
                cityETX.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
                progressCityAutoComplete.setVisibility(View.VISIBLE);
                // The whole text, commas included, goes to findLocale, which splits it into city,
                // state and country.
                findLocale(s.toString());
            } else {
                progressCityAutoComplete.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Fills the form from the user given in the arguments: the email is always set and made
     * unfocusable, names and birthday are set only when non-empty, and a gender button is chosen
     * only when the flag is set.
     */
    private void detailUser() {

        emailETX.setText(user.getEmail());
        emailETX.setFocusable(false);

        if (user.getFirstName() != null && !"".equals(user.getFirstName()))
            nameETX.setText(user.getFirstName());

        if (user.getLastName() != null && !"".equals(user.getLastName()))
            surnameETX.setText(user.getLastName());

        if (user.getBirthDate() != null && !"".equals(user.getBirthDate()))
            birthdayETX.setText(user.getBirthDate());

        if (user.getMale() != null && user.getMale())
            setMaleButton();

        if (user.getMale() != null && !user.getMale())
            setFemaleButton();
    }

    private void init(View view) {
        maleBTN = (Button) view.findViewById(R.id.maleBTN);
        femaleBTN = (Button) view.findViewById(R.id.femaleBTN);
        registerBTN = (Button) view.findViewById(R.id.registerBTN);
        passwordETX = (AppCompatEditText) view.findViewById(R.id.passwordETX);
        emailETX = (AppCompatEditText) view.findViewById(R.id.emailETX);
        nameETX = (AppCompatEditText) view.findViewById(R.id.nameETX);
        surnameETX = (AppCompatEditText) view.findViewById(R.id.surnameETX);
        cityETX = (AutoCompleteTextView) view.findViewById(R.id.cityETX);
        birthdayETX = (AppCompatEditText) view.findViewById(R.id.birthdayETX);
        languageSP = (Spinner) view.findViewById(R.id.languageSP);
        // Tints the spinner background white.
        languageSP.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        showPasswordBTN = (ImageView) view.findViewById(R.id.showPasswordBTN);
        emailTextInputLayout = (TextInputLayout) view.findViewById(R.id.emailTextInputLayout);
        passwordTextInputLayout = (TextInputLayout) view.findViewById(R.id.passwordTextInputLayout);
        birthdayTextInputLayout = (TextInputLayout) view.findViewById(R.id.birthdayTextInputLayout);
        cityTextInputLayout = (TextInputLayout) view.findViewById(R.id.cityTextInputLayout);
        progressCityAutoComplete = (ProgressBar) view.findViewById(R.id.progressCityAutoComplete);
    }

    /**
     * Splits "city, state, country" text, and missing or blank parts are sent as "all". "Rio
     * Claro, SP" gives city "Rio Claro" and state "SP"; a trailing comma, as in "Rio Claro,", is
     * dropped by split, leaving one part. Four or more parts match no branch, so even the city
     * stays "all". The suggestion text built in setLocationAdapter splits back into exactly three
     * parts.
     */
    private void findLocale(String local) {

        String[] auxSep = local.split(",");
        String city = "all", state = "all", country = "all";

        if (auxSep.length == 1) {
            city = auxSep[0].trim();
        } else if (auxSep.length == 2) {
            city = auxSep[0];
            if (auxSep[1].trim().length() > 0) {
                state = auxSep[1].trim();
            }
        } else if (auxSep.length == 3) {
            city = auxSep[0];
            if (auxSep[1].trim().length() > 0) {
                state = auxSep[1].trim();
            }
            if (auxSep[2].trim().length() > 0) {
                country = auxSep[2].trim();
            }
        }

        action = new FindLocation(getActivity(), this);
        // Every search replaces action, so results are routed as a location search until the next
        // action starts.
        action.execute(city, state, country, language);

    }

    /**
     * Returns true when any field is blank after trimming or no gender is chosen, and sets the
     * button to match. After the date watcher has run, the birthday holds at least the mask
     * "DD/MM/YYYY", so that field counts as filled; registerUser checks the date itself.
     */
    private boolean checkFieldsForEmptyValues() {
        String email = emailETX.getText().toString().trim();
        String password = passwordETX.getText().toString().trim();
        String name = nameETX.getText().toString().trim();
        String lastName = surnameETX.getText().toString().trim();
        String city = cityETX.getText().toString().trim();
        String birthday = birthdayETX.getText().toString().trim();
        Boolean empty = false;
        if ("".equals(email) || "".equals(password) || "".equals(name) ||
                "".equals(lastName) || "".equals(city) || "".equals(birthday) ||
                isMale == null)
            empty = true;

        enableButton(!empty);
        return empty;
    }

    /**
     * The enabled and disabled states also swap background and text colour.
     */
    private void enableButton(boolean enable) {
        if (!enable) {
            registerBTN.setEnabled(false);
            registerBTN.setBackgroundResource(R.drawable.button_transparent_border_white);
            registerBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
        } else {
            registerBTN.setEnabled(true);
            registerBTN.setBackgroundResource(R.drawable.button_main_border_rounded);
            registerBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }


    /**
     * Portuguese always comes first; Spanish is left out for two community builds and English for
     * those and one more. English is therefore never listed without Spanish, so positions 0, 1 and
     * 2 always match the mapping in the spinner listener.
     */
    private void setLanguage() {
        lLanguage = new ArrayList<>();
        lLanguage.add(getString(R.string.portuguese));

        if (BuildConfig.COMMUNITY.intValue() != Comunity.CONVERSA_GLOBO.getId().intValue() && BuildConfig.COMMUNITY.intValue() != Comunity.COMUNIDADES_ITAU.getId().intValue()) {
            lLanguage.add(getString(R.string.spanish));
        }

        if (BuildConfig.COMMUNITY.intValue() != Comunity.HBOMAXVIP.getId().intValue() && BuildConfig.COMMUNITY.intValue() != Comunity.CONVERSA_GLOBO.getId().intValue() && BuildConfig.COMMUNITY.intValue() != Comunity.COMUNIDADES_ITAU.getId().intValue()) {
            lLanguage.add(getString(R.string.english));
        }

        ArrayAdapter<String> adapterLanguage = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lLanguage);
        adapterLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSP.setAdapter(adapterLanguage);
    }

    /**
     * Result without payload: only a location search reacts, by hiding its progress indicator.
     */
    @Override
    public void onSynchronizeCompleted() {
        // Drops results that arrive after the fragment is detached or after another fragment
        // became current.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RegisterFragment))
            return;

        if (action instanceof FindLocation) {
            progressCityAutoComplete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObject) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RegisterFragment))
            return;

        // The suggestion list is replaced as a whole. Its order must match the adapter built from
        // it, because the item click handler indexes lLocation by the picked row's place there.
        if (action instanceof FindLocation) {
            if (this.lLocation != null)
                this.lLocation.clear();
            lLocation = (List<Location>) lObject;
            setLocationAdapter();
            progressCityAutoComplete.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one "city, state, country" row per location, in lLocation's order; a null list gives
     * an empty adapter.
     */
    private void setLocationAdapter() {
        lCity = new ArrayList<>();
        if (lLocation != null) {
            for (Location location : lLocation) {
                lCity.add(location.getNameCity() + ", " + location.getNameState() + ", " + location.getNameCountry());
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(getBaseActivity(), android.R.layout.simple_dropdown_item_1line, lCity);
        cityETX.setAdapter(arrayAdapter);
    }

    /**
     * A failed search only hides the progress bar; a failed registration or activation email
     * re-enables the button, closes the dialog and shows the error in a red snackbar.
     */
    @Override
    public void onSynchronizeFailed(String error) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RegisterFragment))
            return;

        if (action instanceof FindLocation) {
            progressCityAutoComplete.setVisibility(View.GONE);

        } else if (action instanceof RegisterUser || action instanceof SendActivationAccountDOI) {
            enableButton(true);
            getBaseActivity().hideSpotsDialog();

            showSnackBar(view, error, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
        }
    }

    /**
     * Both OK and cancelling the dialog open the login screen with the registered email.
     */
    private void createAlertDOI() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle(getString(R.string.register_ok));
        builder.setMessage(getString(R.string.double_optin_after_register));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getBaseActivity().changeFragment(LoginFragment.newInstance(user.getEmail()));
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getBaseActivity().changeFragment(LoginFragment.newInstance(user.getEmail()));
            }
        });

        builder.show();
    }

    /**
     * Registration success stores the returned user and starts the activation email; activation
     * success shows the closing dialog. The progress dialog is hidden in both branches, and
     * sendActivationEmail shows it again with its own text.
     */
    @Override
    public void onSynchronizeCompleted(Object object) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof RegisterFragment))
            return;

        if (action instanceof RegisterUser) {
            user = (User) object;

            getBaseActivity().hideSpotsDialog();
            sendActivationEmail();
        } else if (action instanceof SendActivationAccountDOI) {
            getBaseActivity().hideSpotsDialog();
            createAlertDOI();
        }
    }

    /**
     * Sends for the user returned by registration; the result comes back through
     * onSynchronizeCompleted(Object) or onSynchronizeFailed.
     */
    private void sendActivationEmail() {
        getBaseActivity().showSpotsDialog(getString(R.string.send_email_autentication));

        action = new SendActivationAccountDOI(getActivity(), this);
        action.execute(user);
    }
}
