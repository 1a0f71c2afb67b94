// Build step for the Android parts that Maven has no plug-in for here: unpacks each AAR (and the pull-to-refresh
// apklib), puts their classes on the class paths, runs Debian's aapt for the R classes and the resource apk, and
// writes the config through which Robolectric finds the app's manifest and resources.
import java.util.zip.ZipFile

def unzip = { File zip, File dest, Closure<Boolean> keep ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !keep(e.name)) return
            def f = new File(dest, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.each { a ->
    if (!(a.type in ['aar', 'apklib'])) return
    def dir = new File(target, "aar/${a.groupId}_${a.artifactId}")
    if (!dir.exists()) unzip(a.file, dir, { true })
    def test = a.scope == 'test'
    if (a.type == 'apklib') {
        project.addCompileSourceRoot(new File(dir, 'src').path)
    } else {
        def out = test ? testClasses : classes
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
        jars.findAll { it.exists() }.each { unzip(it, out, { !it.startsWith('META-INF/') }) }
    }
    if (test) return
    def manifest = new File(dir, 'AndroidManifest.xml')
    def m = manifest.exists() ? (manifest.text =~ /package\s*=\s*"([^"]+)"/) : null
    if (m != null && m.find()) packages << m.group(1)
    // androidx 1.0.0 redeclares support-28 attrs in other formats: its R is still generated, its res is left out
    def res = new File(dir, 'res')
    if (res.exists() && !a.groupId.startsWith('androidx')) resDirs << res.path
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk']
def appRes = new File(base, 'src/main/res')
if (appRes.exists()) cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
packages.remove('com.dalritix.dalritix')
cmd += ['--extra-packages', packages.join(':'), '-J', gen.path, '-F', apk.path]

def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
// The first commit holds the app's Manifest class; aapt writes another when the manifest declares a permission.
new File(gen, 'com/dalritix/dalritix/Manifest.java').delete()
project.addCompileSourceRoot(gen.path)

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=com.dalritix.dalritix\n"
